/*
 * Shows an image passed in as encoded bytes in the intent_image_bm extra. The bytes are decoded to
 * a Bitmap once in onCreate and handed to the MSurface view for drawing. Two floating buttons sit
 * over it: cancel goes back and confirm only logs. The screen is kept on while this window is
 * shown, and a helper builds a non-cancelable alert for a camera access error.
 */
package ltd.pte.houdini.driven.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;

import ltd.pte.houdini.driven.R;
import ltd.pte.houdini.driven.custom.DrivenActivity;
import ltd.pte.houdini.driven.custom.MSurface;

public class ImageEditActivity extends DrivenActivity implements View.OnClickListener {

    public static final String TAG = "ImageEditActivity";

    private FloatingActionButton confirmImage;
    private FloatingActionButton cancelImage;

    //Preview
    private SurfaceHolder surfaceHolder;
    private MSurface surfaceView;
    private Bitmap imgBM;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_edit);

        // The extra must be present, since its length is read directly; it is fetched three times
        // here, for the log, the data and the length.
        Log.e(TAG, "BM Image " + getIntent().getByteArrayExtra("intent_image_bm").length);
        // decodeByteArray returns null when the bytes are not a decodable image, and that result
        // is passed to the surface as is.
        this.imgBM = BitmapFactory.decodeByteArray(getIntent().getByteArrayExtra("intent_image_bm"),
                0,
                getIntent().getByteArrayExtra("intent_image_bm").length);

        this.confirmImage = (FloatingActionButton) findViewById(R.id.activity_image_edit_confirm);
        this.cancelImage = (FloatingActionButton) findViewById(R.id.activity_image_edit_cancel);
        this.confirmImage.setOnClickListener(this);
        this.cancelImage.setOnClickListener(this);

        this.surfaceView = (MSurface) findViewById(R.id.activity_image_edit_sv);
        this.surfaceView.setBM(this.imgBM);

        // FLAG_KEEP_SCREEN_ON applies only while this window is visible, so it needs no clearing
        // when the screen closes.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onClick(View v) {
        // This activity is the listener for both buttons, so the view id tells which was tapped;
        // any other id does nothing.
        switch (v.getId()) {
            case R.id.activity_image_edit_confirm:
                Log.e(TAG, "flash");
                break;
            case R.id.activity_image_edit_cancel:
                Log.e(TAG, "flipCamera");
                onBackPressed();
                break;
        }
    }

    private void alertCameraDialog() {
        AlertDialog.Builder dialog = createAlert(this,
                "Camera info", "Error, unable to access the camera");
        dialog.setNegativeButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        dialog.show();
    }

    /**
     * A null title falls back to "Information". setCancelable(false) stops back or an outside tap
     * from dismissing the dialog, so the caller must add a button, as alertCameraDialog does with
     * OK.
     */
    private AlertDialog.Builder createAlert(Context context, String title,
                                            String message) {

        AlertDialog.Builder dialog = new AlertDialog.Builder(new ContextThemeWrapper(
                context, android.R.style.Theme_Holo_Light_Dialog));
        if (title != null)
            dialog.setTitle(title);
        else
            dialog.setTitle("Information");
        dialog.setMessage(message);
        dialog.setCancelable(false);
        return dialog;

    }

    private void saveImage() {

    }
}
