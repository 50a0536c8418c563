/*
 * Picasso transformation that, when enabled, cuts a fixed fraction off the bottom of each loaded
 * bitmap and otherwise passes it through unchanged. The key includes the flag, so Picasso caches
 * cropped and uncropped results separately.
 */
package ltd.pte.houdini.driven.custom;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

public class CropTransformation implements Transformation {
    private static double SGCARMART_WATERMARK_RATIO = 0.08;
    private boolean shouldCrop;

    public CropTransformation(boolean shouldCrop) {
        super();
        this.shouldCrop = shouldCrop;
    }

    public CropTransformation() {
        super();
        this.shouldCrop = true;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        if (shouldCrop) {
            // Only the top part is kept. A 1000-pixel-high image loses (int)(1000 * 0.08) = 80
            // rows, leaving 920. The cast truncates, so a height of 130 loses 10 rows and keeps
            // 120.
            int croppedHeight = source.getHeight() - (int) (source.getHeight() * SGCARMART_WATERMARK_RATIO);
            Bitmap resultBitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(), croppedHeight);
            // createBitmap may hand back the source itself when nothing is cropped
            if (resultBitmap != source) {
                source.recycle();
            }
            return resultBitmap;
        } else {
            return source;
        }
    }

    @Override
    public String key() {
        return "CropTransformation(" + shouldCrop + ")";
    }
}
