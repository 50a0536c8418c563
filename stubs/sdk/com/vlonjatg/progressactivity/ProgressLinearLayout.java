// Stand-in for the ProgressActivity library's ProgressLinearLayout: a LinearLayout that switches
// between its content and the loading, empty and error states (see ProgressStates).
package com.vlonjatg.progressactivity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ProgressLinearLayout extends LinearLayout implements ProgressLayout {
    private final ProgressStates states = new ProgressStates(this);

    public ProgressLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void showContent() {
        states.show(ProgressStates.CONTENT, null, null, null, null, null);
    }

    @Override
    public void showLoading() {
        states.show(ProgressStates.LOADING, null, null, null, null, null);
    }

    @Override
    public void showEmpty(Drawable icon, String title, String description) {
        // The icon is never drawn here, while the library shows it above the title.
        states.show(ProgressStates.EMPTY, icon, title, description, null, null);
    }

    @Override
    public void showError(Drawable icon, String title, String description, String buttonText, OnClickListener buttonClickListener) {
        states.show(ProgressStates.ERROR, icon, title, description, buttonText, buttonClickListener);
    }

    @Override
    public String getCurrentState() {
        return states.state;
    }
}
