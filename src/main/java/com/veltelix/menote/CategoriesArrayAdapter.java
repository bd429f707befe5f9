/*
 * Turns Category objects into rows using one of two layouts, drawer or manage, chosen at
 * construction. getView inflates a row only when no recycled view is given, keeps its child views
 * in a ViewHolder tag, then fills in name, count and color. The row whose category id equals the
 * selected id is drawn selected.
 */
package com.veltelix.menote;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class CategoriesArrayAdapter extends ArrayAdapter<Category> {
    
    private static final String TAG = "CategoriesDrawerArrayAdapter";

    private Context mContext;
    /**
     * Starts at 0, which is the id UNCATEGORIZED carries, so until setSelectedId is called a
     * category with id 0 is drawn selected.
     */
    private int mSelectedId=0;
    
    public static final int STYLE_DRAWER = 0;
    public static final int STYLE_MANAGE = 1;
    
    private int mStyle=STYLE_DRAWER;

    public CategoriesArrayAdapter(Context context) {
        // Layout resource 0 is passed because getView inflates its own layouts and never uses the
        // adapter's default.
        super(context, 0);
        mContext = context;
    }
    
    public CategoriesArrayAdapter(Context context, int style) {
        super(context, 0);
        mContext = context;
        mStyle = style;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            switch (mStyle) {
                case STYLE_DRAWER:
                    v = LayoutInflater.from(mContext).inflate(R.layout.category_drawer_item, null);
                    break;
                case STYLE_MANAGE:
                    v = LayoutInflater.from(mContext).inflate(R.layout.category_manage_item, null);
                    break;
                default:
            }
            ViewHolder holder = new ViewHolder();
            holder.titleTextView = (TextView) v.findViewById(R.id.title);
            holder.countTextView = (TextView) v.findViewById(R.id.textCount);
            holder.imageView = (ImageView) v.findViewById(R.id.imageViewCategory);
            holder.selectLayout = v.findViewById(R.id.selectLayout);
            holder.dividerBottom = v.findViewById(R.id.dividerBottom);
            v.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) v.getTag();
        Category item = getItem(position);
        // Cleared first because a recycled row may still be marked from the item it showed before.
        holder.selectLayout.setSelected(false);
        if (mSelectedId == item.getId()) holder.selectLayout.setSelected(true);
        holder.titleTextView.setText(item.getName());
        // The count is made a string first, since TextView.setText with a bare int would treat it
        // as a string resource id.
        holder.countTextView.setText(""+item.getCount());
        holder.countTextView.setTextColor(item.getColor());
        holder.imageView.setBackgroundColor(item.getColor());
        if (mStyle == STYLE_DRAWER) {
            holder.dividerBottom.setVisibility(View.VISIBLE);
            // && binds tighter than ||, so the divider is hidden on the last row, and on the
            // second-to-last row only when its position is even. With 6 items, positions 5 and 4
            // lose it; with 5 items only position 4 does, because 3 is odd.
            if (position == getCount()-1 || position == getCount()-2 && position%2==0) {
                holder.dividerBottom.setVisibility(View.GONE);
            }
            
        }
        return v;
    }
    
    public void setSelectedId(int id) {
        mSelectedId = id;
        notifyDataSetChanged();
    }

    // ViewHolder Pattern
    class ViewHolder {
        TextView titleTextView;
        TextView countTextView;
        ImageView imageView;
        View selectLayout;
        View dividerBottom;
    }

}
