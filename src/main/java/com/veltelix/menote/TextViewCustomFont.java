/*
 * Reads an integer font attribute from the view's XML and, when FontFactory maps it to a typeface,
 * applies that typeface over the one TextView set from its own attributes.
 */
package com.veltelix.menote;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that applies a custom typeface selected by a numeric code set in XML, with the codes
 * of EditTextCustomFont.
 */
public class TextViewCustomFont extends TextView {

    public TextViewCustomFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TextViewCustomFont);
        Typeface font = FontFactory.fontForCode(a.getInt(R.styleable.TextViewCustomFont_font, 0));
        // When fontForCode gives null, the inherited typeface stays.
        if (font != null)
            setTypeface(font);
        // The TypedArray has to be recycled once it has been read.
        a.recycle();
    }
}
