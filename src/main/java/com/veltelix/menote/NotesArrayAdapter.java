/*
 * Adapts NoteItem objects to list rows and keeps a side map from each item to a long id, so the
 * list can report stable ids. add and insert give each new item a number and shift the others when
 * needed. refreshIdMap renumbers every item in list order, and getItemId reads the map back.
 * getView binds one item to a recycled row through a view holder, choosing the icon, text colors
 * and arrow from the category color and from whether the note has an image.
 */
package com.veltelix.menote;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Responsible for displaying each item of list view
 */
public class NotesArrayAdapter extends ArrayAdapter<NoteItem> {
	@SuppressWarnings("unused")
	private static final String TAG = "MyArrayAdapter";

	private Context mContext;
	/**
	 * Keyed by NoteItem equality, so an item equal to an existing key replaces that key's id
	 * instead of gaining a second entry.
	 */
	HashMap<NoteItem, Integer> mIdMap = new HashMap<NoteItem, Integer>();
	View.OnTouchListener mTouchListener;
	private boolean useLightFont;

	public NotesArrayAdapter(Context context, View.OnTouchListener listener) {
		super(context, 0);
		useLightFont = true;
		mContext = context;
		mTouchListener = listener;
	}

	public void setUseLightFont(boolean enabled) {
		useLightFont = enabled;
	}

	public void refreshIdMap() {
		// Renumbers from scratch: each put adds one entry, so the items get ids 0, 1, 2 and so on
		// in their current list order.
		mIdMap = new HashMap<NoteItem, Integer>();
		for (int i = 0; i < getCount(); ++i)
			mIdMap.put(getItem(i), mIdMap.size());
	}

	@Override
	public void add(NoteItem object) {
		// The next id is the current entry count, so with three entries the new item gets 3.
		mIdMap.put(object, mIdMap.size());
		super.add(object);
	}

	@Override
	public void insert(NoteItem object, int index) {
		// Shifting happens only when the index is already taken. Example: with A:0, B:1 and C:2,
		// inserting X at 1 moves B to 2 and C to 3, then X takes 1. Replacing the values of keys
		// already present is not a structural change, so updating inside the keySet loop does not
		// break the iteration.
		if (mIdMap.containsValue(index)) {
			for (NoteItem item : mIdMap.keySet()) {
				if (mIdMap.get(item) >= index)
					mIdMap.put(item, mIdMap.get(item) + 1);
			}
		}

		mIdMap.put(object, index);

		super.insert(object, index);
	}

	@Override
	public void clear() {
		mIdMap.clear();
		super.clear();
	}

	@Override
	public long getItemId(int position) {
		NoteItem item = getItem(position);
		// Unboxes the mapped Integer, so an item missing from the map makes this throw a
		// NullPointerException.
		return mIdMap.get(item);
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	class ViewHolder {
		TextView title;
		TextViewCustomFont note;
		ImageView image;
		ImageView icon;
		ImageView arrow;
		TextView createdYear;
		TextView createdMonth;
		TextView createdDay;
		View topSpace;
		View bottomSpace;
		View imageForeground;
		View container;
	}

	/**
	 * Sets every visible property on each call, because a recycled convertView still holds the
	 * visibility, colors and image of the note it showed before.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View v = convertView;

		if (v == null) {

			v = LayoutInflater.from(mContext).inflate(R.layout.noteslist_item, null);

			ViewHolder holder = new ViewHolder();
			holder.note = (TextViewCustomFont) v.findViewById(R.id.note);
			holder.title = (TextView) v.findViewById(R.id.title);
			holder.topSpace = v.findViewById(R.id.topSpace);
			holder.bottomSpace = v.findViewById(R.id.bottomSpace);
			holder.arrow = (ImageView) v.findViewById(R.id.arrow);
			holder.icon = (ImageView) v.findViewById(R.id.imageCategoryIcon);
			holder.image = (ImageView) v.findViewById(R.id.imageView);
			holder.imageForeground = v.findViewById(R.id.imageForeground);
			holder.container = v.findViewById(R.id.container);
			holder.createdDay = (TextView) v.findViewById(R.id.textCreatedDay);
			holder.createdMonth = (TextView) v.findViewById(R.id.textCreatedMonth);
			holder.createdYear = (TextView) v.findViewById(R.id.textCreatedYear);
			v.setTag(holder);
		}

		ViewHolder holder = (ViewHolder) v.getTag();

		NoteItem item = getItem(position);

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(item.created);
		// Formats the full month name in the default locale and then capitalises only the first
		// letter, so "MARCH" or "march" becomes "March"; a one-character name is left as it is.
		String monthName = new SimpleDateFormat("MMMM").format(calendar.getTime());
		if (monthName.length() > 1)
			monthName = monthName.substring(0, 1).toUpperCase() + monthName.substring(1).toLowerCase();

		if (useLightFont)
			holder.note.setTypeface(FontFactory.Fonts.LIGHT.getFont());
		else
			holder.note.setTypeface(Typeface.DEFAULT);

		int icon = 0;
		int textDateColorDay = 0;
		int textDateColorMonth = 0;
		int textNoteColor = 0;

		// On opaque white this branch uses dark text and a grey arrow.
		if (item.getCategory().getColor() == Color.WHITE) {

			// Exact equality with opaque white is required, so any other color, even one close to
			// white, takes the light-text branch.
			icon = R.drawable.note_uncategorized_no_image;
			textDateColorDay = 0xFFDBDBDB;
			textDateColorMonth = 0xD8C2C2C2;
			textNoteColor = 0xE51A1A1A;

			holder.arrow.setImageResource(R.drawable.arrow_grey);
			holder.arrow.setAlpha(1.0f);

		} else {

			icon = R.drawable.note_category_no_image;
			textDateColorDay = 0x7FFFFFFF;
			textDateColorMonth = 0x7FFFFFFF;
			textNoteColor = 0xFFFFFFFF;

			holder.arrow.setImageResource(R.drawable.arrow);
			holder.arrow.setAlpha(0.5f);
		}

		if (item.imageUri == null) {
			holder.image.setVisibility(View.GONE);
			holder.imageForeground.setVisibility(View.GONE);
		} else {
			// An image overrides the category's icon, the date colors and the arrow, but it keeps
			// the note text color chosen above.
			icon = R.drawable.note_image;

			textDateColorDay = 0xFFFFFFFF;
			textDateColorMonth = 0xD8FFFFFF;
			holder.image.setVisibility(View.VISIBLE);
			holder.imageForeground.setVisibility(View.VISIBLE);

			Picasso.with(mContext).load(item.imageUri).into(holder.image);

			holder.arrow.setImageResource(R.drawable.arrow);
			holder.arrow.setAlpha(0.7f);
		}

		if (item.note.length() > 0) {
			holder.note.setVisibility(View.VISIBLE);
			holder.note.setText(item.note);
		} else {
			holder.note.setVisibility(View.GONE);
		}

		if (item.title.length() > 0) {
			holder.title.setVisibility(View.VISIBLE);
			holder.title.setTextColor(textNoteColor);
			holder.title.setText(item.title);
			// With a title shown in the white-category case, the note text drops to 0x991A1A1A,
			// the same dark shade with a lower alpha; in every other case the note and the title
			// share one color.
			holder.note.setTextColor(textNoteColor != 0xE51A1A1A ? textNoteColor : 0x991A1A1A);
		} else {
			holder.title.setVisibility(View.GONE);
			holder.note.setTextColor(textNoteColor);
		}

		if (item.title.length() == 0 && item.note.length() == 0) {
			holder.bottomSpace.setVisibility(View.GONE);
			holder.topSpace.setVisibility(View.GONE);

		} else {
			holder.bottomSpace.setVisibility(View.VISIBLE);
			holder.topSpace.setVisibility(View.VISIBLE);

		}

		holder.container.setBackgroundColor(Color.WHITE);
		holder.container.setBackgroundColor(item.getCategory().getColor());

		holder.createdDay.setTextColor(textDateColorDay);
		holder.createdMonth.setTextColor(textDateColorMonth);
		holder.createdYear.setTextColor(textDateColorMonth);

		// Day and year come from the same Calendar as the month, so all three reflect item.created
		// in the default time zone.
		holder.createdDay.setText("" + calendar.get(Calendar.DAY_OF_MONTH));
		holder.createdMonth.setText("" + monthName);
		holder.createdYear.setText("" + calendar.get(Calendar.YEAR));

		holder.icon.setImageResource(icon);

		// The note id goes under the R.id.same_id key, apart from the holder stored as the plain
		// tag. Every row gets the touch listener passed to the constructor.
		v.setTag(R.id.same_id, item.id);
		v.setOnTouchListener(mTouchListener);

		return v;
	}
}
