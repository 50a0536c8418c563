/*
 * Expands and collapses a view with slide animations loaded from resources, and swaps an optional
 * icon to match. Collapsing starts the slide-up and hides the view after a delay; expanding makes
 * the view visible first and then slides it down. The first toggleContents records the result in
 * the static state field, and the second reports it to a callback instead.
 */
package ltd.pte.houdini.driven.handlers;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import ltd.pte.houdini.driven.R;

public class AnimHandler {

    /**
     * One value shared by all views: 1 after the last expand and 0 after the last collapse made
     * through the three-argument toggleContents; the callback variant leaves it unchanged.
     */
    public static int state;
    //Toggle open/close view with animation
    public static void toggleContents(Context context, final View v, final ImageView iv) {
        // isShown also checks ancestors, so a visible view inside a hidden parent counts as
        // collapsed and takes the expand branch.
        if(v.isShown()){
            slideUp(context, v);
            // GONE is set 150 ms later so the slide-up can play; hiding the view at once would
            // remove it before it animates.
            v.postDelayed(new Runnable() {
                @Override
                public void run() {
                    v.setVisibility(View.GONE);
                }
            }, 150);
            if (null != iv)
                iv.setImageResource(R.drawable.ic_common_chevron_down);
            state = 0;
        }
        else{
            // Visibility is set before the animation starts, because a view that is not visible
            // does not draw its animation.
            v.setVisibility(View.VISIBLE);
            slideDown(context, v);
            if (null != iv)
                iv.setImageResource(R.drawable.ic_common_chevron_up);
            state = 1;
        }
    }

    /**
     * anim is called on every toggle and must not be null, while iv may be null; imgCollapseId is
     * shown after collapsing and imgExpandId after expanding.
     */
    public static void toggleContents(Context context, final View v, final ImageView iv, int imgCollapseId, int imgExpandId, final OnToggleAnimCallback anim) {
        if(v.isShown()){
            slideUp(context, v);
            v.postDelayed(new Runnable() {
                @Override
                public void run() {
                    v.setVisibility(View.GONE);
                }
            }, 150);
            if (null != iv)
                iv.setImageResource(imgCollapseId);
            anim.toggleView(false);
        }
        else{
            v.setVisibility(View.VISIBLE);
            slideDown(context, v);
            if (null != iv)
                iv.setImageResource(imgExpandId);
            anim.toggleView(true);
        }
    }

    public static void slideDown(Context context, View v){
        Animation a = AnimationUtils.loadAnimation(context, R.anim.slide_down_scaling);
        if(a != null){
            a.reset();
            if(v != null){
                v.clearAnimation();
                v.startAnimation(a);
            }
        }
    }

    public static void slideUp(Context context, View v){
        Animation a = AnimationUtils.loadAnimation(context, R.anim.slide_up_scaling);
        if(a != null){
            a.reset();
            if(v != null){
                v.clearAnimation();
                v.startAnimation(a);
            }
        }
    }

    public  interface  OnToggleAnimCallback
    {
        abstract void toggleView(boolean isShow);
    }
}
