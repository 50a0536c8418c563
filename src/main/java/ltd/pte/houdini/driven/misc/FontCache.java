/*
 * Loads typefaces from app assets by file name and keeps them in a static map, so repeated
 * requests for a file reuse one Typeface.
 */
package ltd.pte.houdini.driven.misc;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

public class FontCache {

    private static HashMap<String, Typeface> fontCache = new HashMap<String, Typeface>();

    public static Typeface getTypeface(String fontname, Context context) {
        Typeface typeface = fontCache.get(fontname);
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), fontname);
            } catch (Exception e) {
                // A failed load is not cached, so the next call for that name tries again.
                return null;
            }
            fontCache.put(fontname, typeface);
        }

        return typeface;
    }
}
