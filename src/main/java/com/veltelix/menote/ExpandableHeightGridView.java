/*
 * Measures the grid against an effectively unbounded height so every row is laid out, which leaves
 * all scrolling to the enclosing view.
 */
package com.veltelix.menote;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView that measures to the full height of its content, so it shows every row inside a
 * scrolling parent instead of scrolling by itself.
 */
public class ExpandableHeightGridView extends GridView {

    public ExpandableHeightGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only the height spec changes; shifting right by two keeps the value within MeasureSpec's
     * size bits, because its top two bits hold the mode.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The largest AT_MOST height lets the grid take the height of all its rows.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
