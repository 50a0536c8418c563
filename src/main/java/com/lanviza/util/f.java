package com.lanviza.util;

import android.graphics.Bitmap;

import java.util.Arrays;

/**
 * Row-wise hash signature of a bitmap, used to tell whether another bitmap differs from it.
 */
public class f {
    // width
    private int a;
    // height
    private int b;
    // hash of each pixel row
    private int[] c;

    public f(Bitmap image) {
        a = image.getWidth();
        b = image.getHeight();

        c = new int[b];

        // One width-sized buffer is reused for every row instead of copying the whole bitmap.
        int[] row = new int[a];

        for (int y = 0; y < b; y++) {
            image.getPixels(row, 0, a, 0, y, a, 1);
            c[y] = Arrays.hashCode(row);
        }
    }

    /**
     * True when the image is null, has another size, or any row hash differs. Equal hashes count
     * as equal, so a rare collision reads as unchanged.
     */
    public boolean a(Bitmap image) {
        if (image == null) {
            return true;
        }

        if (a != image.getWidth() || b != image.getHeight()) {
            return true;
        }

        int[] row = new int[a];

        for (int y = 0; y < b; y++) {
            image.getPixels(row, 0, a, 0, y, a, 1);

            int rowHash = Arrays.hashCode(row);
            if (rowHash != c[y])
                return true;
        }

        return false;
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(c);
    }
}
