/*
 * TextView that applies the app's custom font through FontUtils right after each constructor's
 * superclass setup.
 */
package ltd.pte.houdini.driven.models.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import ltd.pte.houdini.driven.misc.FontUtils;

public class CustomFontTextView extends AppCompatTextView {
    public CustomFontTextView(Context context) {
        super(context);
        // An instance created in code has no XML attributes, so null is passed to FontUtils.
        FontUtils.applyCustomFont(this, context, null);
    }

    public CustomFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        FontUtils.applyCustomFont(this, context, attrs);
    }

    public CustomFontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        FontUtils.applyCustomFont(this, context, attrs);
    }
}
