/*
 * Loads typefaces from the app's assets on first use and caches each one in its enum constant, so
 * later calls reuse the same Typeface. init must run with a Context before any font is first
 * requested, because loadFont reads the static asset manager that init stores. fontForCode turns a
 * layout attribute code into a constant through the CODES array and then goes through the same
 * lazy getFont path.
 */
package com.veltelix.menote;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;

public final class FontFactory {
    private static final String TAG = FontFactory.class.getSimpleName();

    public enum Fonts {
        HN_BOLD("fonts/HelveticaNeueCyr-Bold.otf"),
        HN_LIGHT("fonts/HelveticaNeueCyr-Light.otf"),
        HN_THIN("fonts/HelveticaNeueCyr-Thin.otf"),
        HN_ROMAN("fonts/HelveticaNeueCyr-Roman.otf"),
        LIGHT("fonts/Roboto-Light.ttf"),
        MEDIUM("fonts/Roboto-Medium.ttf"),
        ROBOTO_SLAB("fonts/RobotoSlab-Regular.ttf");

        private String path;

        /**
         * Stays null until the first getFont call loads the asset; setLoadedFont can fill or
         * replace it without reading the asset.
         */
        private Typeface loadedFont = null;

        Fonts(String path) {
            this.path = path;
        }

        public String getPath() {
            return path;
        }

        public void setLoadedFont(Typeface loadedFont) {
            this.loadedFont = loadedFont;
        }

        public Typeface getFont() {
            if (loadedFont == null) {
                loadedFont = loadFont(this);
            }
            return loadedFont;
        }
    }

    private static AssetManager assetManager;

    public static void init(Context context) {
        assetManager = context.getAssets();
    }

    /**
     * The fonts that layouts pick by the code of their font attribute, 1 to 7.
     */
    private static final Fonts[] CODES = {Fonts.HN_ROMAN, Fonts.HN_BOLD, Fonts.HN_LIGHT, Fonts.HN_THIN,
            Fonts.LIGHT, Fonts.MEDIUM, Fonts.ROBOTO_SLAB};

    /**
     * The font for a code of the font attribute, or null for any other code.
     */
    public static Typeface fontForCode(int code) {
        // Codes are one-based: code 2 gives CODES[1], HN_BOLD, while 0, negatives and 8 fail the
        // range check and return null.
        return code > 0 && code <= CODES.length ? CODES[code - 1].getFont() : null;
    }

    private static Typeface loadFont(Fonts fontEnum) {
        return Typeface.createFromAsset(assetManager, fontEnum.getPath());
    }
}
