/*
 * Sets the typeface from a font code read from XML attributes at construction, and hides the soft
 * keyboard when the field loses focus. Both attribute-taking constructors pass only positive codes
 * to init and recycle the attribute array. An exception while reading is swallowed, so the view
 * still inflates with its default font.
 */
package com.veltelix.menote;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * EditText that applies a custom typeface selected by a numeric code set in XML
 */
public class EditTextCustomFont extends EditText {
    
    public EditTextCustomFont(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        try {
            // This constructor reads the code from the TextViewCustomFont attribute set. The
            // two-argument one reads EditTextCustomFont.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TextViewCustomFont);
            
            // Only positive codes pick a font.
            int code = a.getInt(R.styleable.TextViewCustomFont_font, 0);
            if (code > 0)
                init(code);
            
            a.recycle();
        } catch (Exception e) {
        }
    }

    public EditTextCustomFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        try {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.EditTextCustomFont);
            
            int code = a.getInt(R.styleable.EditTextCustomFont_font, 0);
            if (code > 0)
                init(code);
            
            a.recycle();
        } catch (Exception e) {
        }
    }

    /**
     * Built from code, no attributes are read, so the default typeface stays.
     */
    public EditTextCustomFont(Context context) {
        super(context);
    }
    
    /**
     * Codes 1 to 7 pick a font. Any other code leaves the typeface unchanged.
     */
    private void init(int code) {
        Typeface font = FontFactory.fontForCode(code);
        if (font != null)
            setTypeface(font);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        // Only on losing focus. The hide call is wrapped so a missing service or window token
        // can't stop super from running.
        if (!focused) {
            try {
            InputMethodManager mgr = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            mgr.hideSoftInputFromWindow(getWindowToken(), 0);
            } catch (Exception e) {}
        }
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
    }
}
