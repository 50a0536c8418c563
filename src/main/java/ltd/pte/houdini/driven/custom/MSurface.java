/*
 * Draws a stored bitmap onto its own surface once, when the surface is created, over a black
 * background at offset (100, 100). Each constructor registers the view as its own holder callback.
 * setBM only stores the reference without asking for a redraw, so the bitmap must be set before
 * the surface is created to appear in that draw.
 */
package ltd.pte.houdini.driven.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class MSurface extends SurfaceView implements SurfaceHolder.Callback {

    Bitmap bm;

    public MSurface(Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    public MSurface(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public MSurface(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        getHolder().addCallback(this);
    }

    public void setBM(Bitmap bm) {
        this.bm = bm;
    }


    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Canvas canvas = null;
        try {
            // Locking can return null. The canvas is posted only when the lock succeeded, and the
            // finally block posts it even if drawing throws.
            canvas = holder.lockCanvas(null);
            synchronized (holder) {
                // draw() runs the View drawing pass, which calls onDraw below with the surface
                // canvas.
                draw(canvas);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (canvas != null) {
                holder.unlockCanvasAndPost(canvas);
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Clears the whole canvas first, so a null bitmap leaves a black surface.
        canvas.drawColor(Color.BLACK);
        if (bm != null) {
            canvas.drawBitmap(bm, 100, 100, new Paint());
            Log.e("MSurface", "gg draw BM");
        } else {
            Log.e("MSurface", "BM is null");
        }
    }
}
