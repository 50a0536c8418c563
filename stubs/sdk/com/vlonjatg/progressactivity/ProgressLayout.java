// Stand-in for the ProgressActivity library (not served): a layout that shows its own children
// (content) or one of its state views: loading, empty, error.
package com.vlonjatg.progressactivity;

import android.graphics.drawable.Drawable;
import android.view.View;

public interface ProgressLayout {
    void showContent();

    void showLoading();

    void showEmpty(Drawable icon, String title, String description);

    void showError(Drawable icon, String title, String description, String buttonText, View.OnClickListener buttonClickListener);

    String getCurrentState();
}
