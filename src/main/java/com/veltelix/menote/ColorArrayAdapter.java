/*
 * Shows color ints as swatches and marks each one equal to the selected color. getView reuses rows
 * through a ViewHolder tag, paints the swatch and shows the selection marker only on a match.
 * setSelectedColor stores the color and redraws.
 */
package com.veltelix.menote;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

public class ColorArrayAdapter extends ArrayAdapter<Integer> {

    private static final String TAG = "ColorArrayAdapter";

    private Context mContext;
    /**
     * Colors are compared by value, so 0 marks nothing unless the list holds 0, and duplicate
     * colors are all marked.
     */
    private int mSelectedColor = 0;

    public ColorArrayAdapter(Context context) {
        super(context, 0);
        this.mContext = context;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            v = LayoutInflater.from(mContext).inflate(R.layout.color_item, null);
            ViewHolder holder = new ViewHolder();
            holder.imageView = (ImageView) v.findViewById(R.id.imageViewColor);
            holder.selectLayout = v.findViewById(R.id.selectLayout);
            v.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) v.getTag();
        int color = getItem(position).intValue();
        // Reset first because a recycled row may still show the marker of its previous item.
        holder.selectLayout.setVisibility(View.INVISIBLE);
        if (mSelectedColor == color)
            holder.selectLayout.setVisibility(View.VISIBLE);
        holder.imageView.setBackgroundColor(color);
        // The color int is also stored on the row under R.id.same_id.
        v.setTag(R.id.same_id, color);
        return v;
    }

    /**
     * The argument is a color value, not an id.
     */
    public void setSelectedColor(int id) {
        this.mSelectedColor = id;
        notifyDataSetChanged();
    }

    // ViewHolder Pattern
    class ViewHolder {
        ImageView imageView;
        View selectLayout;
    }

}
