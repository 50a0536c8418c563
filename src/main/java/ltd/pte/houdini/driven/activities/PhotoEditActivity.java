/*
 * Loads a listing photo, lets the user turn it a quarter at a time, and hands the edited copy
 * back. An AsyncTask decodes the photo from the Uri in intent_photo_uri. A remote Uri goes through
 * Picasso; any other goes through the ContentResolver. The result lands in the shared photo field
 * on the main thread. Rotate replaces that field with a turned copy. Done writes it as a PNG and
 * returns a file Uri, while Cancel returns RESULT_CANCELED.
 */
package ltd.pte.houdini.driven.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import ltd.pte.houdini.driven.MApplication;
import ltd.pte.houdini.driven.R;
import ltd.pte.houdini.driven.custom.DrivenActivity;
import ltd.pte.houdini.driven.misc.PathUtil;

/**
 * Edits a photo of a listing: it is shown, can be turned a quarter at a time, and Done writes the
 * edited copy as a local file and returns its Uri in intent_photo_uri (RESULT_OK). The photo given
 * in intent_photo_uri may be local or, for a photo already on the listing, a remote URL.
 */
public class PhotoEditActivity extends DrivenActivity {
    /**
     * Null until the background decode finishes, so Rotate and Done do nothing before the photo is
     * shown.
     */
    private Bitmap photo;
    private ImageView photo_iv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_edit);

        photo_iv = (ImageView) findViewById(R.id.activity_photo_edit_iv);
        final Uri photoUri = getIntent().getParcelableExtra("intent_photo_uri");

        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... voids) {
                try {
                    // Picasso's get() blocks until the image is loaded, which is why this runs in
                    // doInBackground rather than on the main thread.
                    if (PathUtil.isRemoteUri(photoUri)) {
                        return Picasso.with(getApplicationContext()).load(photoUri).get();
                    }
                    try (InputStream in = getContentResolver().openInputStream(photoUri)) {
                        // decodeStream returns null for data it cannot decode, so an unreadable
                        // file reaches onPostExecute the same way an exception does.
                        return BitmapFactory.decodeStream(in);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                // Finishing without setResult leaves the caller with RESULT_CANCELED, just as
                // Cancel does.
                if (bitmap == null) {
                    Toast.makeText(MApplication.getAppContext(), "Unable to open this photo.", Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
                photo = bitmap;
                photo_iv.setImageBitmap(photo);
            }
        }.execute();

        findViewById(R.id.activity_photo_edit_rotate_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (photo != null) {
                    Matrix matrix = new Matrix();
                    matrix.postRotate(90);
                    // Each tap turns 90 degrees clockwise into a new bitmap with width and height
                    // swapped, for example 400x300 to 300x400, so four taps give back the starting
                    // orientation.
                    photo = Bitmap.createBitmap(photo, 0, 0, photo.getWidth(), photo.getHeight(), matrix, true);
                    photo_iv.setImageBitmap(photo);
                }
            }
        });
        findViewById(R.id.activity_photo_edit_cancel_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        findViewById(R.id.activity_photo_edit_done_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (photo != null) {
                    saveAndReturn();
                }
            }
        });
    }

    private void saveAndReturn() {
        // The timestamp gives each save its own file in the app's external Pictures directory, so
        // earlier edits are not overwritten.
        File file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "edited_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(MApplication.getAppContext(), "Unable to save the photo.", Toast.LENGTH_SHORT).show();
            // On failure the screen stays open with the edited photo, so Done can be tapped again.
            return;
        }
        Intent result = new Intent();
        result.putExtra("intent_photo_uri", Uri.fromFile(file));
        setResult(RESULT_OK, result);
        finish();
    }
}
