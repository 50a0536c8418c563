// Stand-in for the ProgressActivity library: the state switching shared by its layouts. The
// state view is a vertical LinearLayout of a ProgressBar (loading) or a title, a description and
// an optional button; it is added as the last child while the content children are hidden.
package com.vlonjatg.progressactivity;

import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

class ProgressStates {
    static final String CONTENT = "type_content";
    static final String LOADING = "type_loading";
    static final String EMPTY = "type_empty";
    static final String ERROR = "type_error";

    private final ViewGroup layout;
    private LinearLayout stateView;
    String state = CONTENT;

    ProgressStates(ViewGroup layout) {
        this.layout = layout;
    }

    /**
     * The icon argument is never used, so no state view shows it, while the library's empty and
     * error views draw it.
     */
    void show(String state, Drawable icon, String title, String description, String buttonText, View.OnClickListener listener) {
        this.state = state;
        if (stateView != null) {
            layout.removeView(stateView);
            stateView = null;
        }
        for (int i = 0; i < layout.getChildCount(); i++) {
            layout.getChildAt(i).setVisibility(CONTENT.equals(state) ? View.VISIBLE : View.GONE);
        }
        if (CONTENT.equals(state)) {
            return;
        }
        stateView = new LinearLayout(layout.getContext());
        stateView.setOrientation(LinearLayout.VERTICAL);
        stateView.setGravity(Gravity.CENTER);
        if (LOADING.equals(state)) {
            stateView.addView(new ProgressBar(layout.getContext()));
        } else {
            addText(title);
            addText(description);
            if (buttonText != null) {
                Button button = new Button(layout.getContext());
                button.setText(buttonText);
                button.setOnClickListener(listener);
                stateView.addView(button);
            }
        }
        layout.addView(stateView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void addText(String text) {
        if (text != null) {
            TextView view = new TextView(layout.getContext());
            view.setText(text);
            view.setGravity(Gravity.CENTER);
            stateView.addView(view);
        }
    }
}
