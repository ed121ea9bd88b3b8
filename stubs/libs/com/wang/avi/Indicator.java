// Stand-in for AVLoadingIndicatorView's Indicator (the library is not served by any registry
// here): the drawable an AVLoadingIndicatorView shows. A subclass draws one frame in
// draw(Canvas); while running, the drawable redraws itself each frame so the drawing can animate
// over time (see getElapsedMillis).
package com.wang.avi;

import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

public abstract class Indicator extends Drawable implements Animatable {

    private static final long FRAME_MILLIS = 16;

    private final Runnable nextFrame = new Runnable() {
        @Override
        public void run() {
            if (running) {
                invalidateSelf();
                scheduleSelf(this, SystemClock.uptimeMillis() + FRAME_MILLIS);
            }
        }
    };

    private boolean running;
    private long startMillis;
    private int alpha = 255;
    private ColorFilter colorFilter;

    @Override
    public void start() {
        if (running) {
            return;
        }
        running = true;
        startMillis = SystemClock.uptimeMillis();
        scheduleSelf(nextFrame, startMillis + FRAME_MILLIS);
        invalidateSelf();
    }

    @Override
    public void stop() {
        running = false;
        unscheduleSelf(nextFrame);
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    /** Milliseconds since start(), or 0 when stopped. */
    protected long getElapsedMillis() {
        return running ? SystemClock.uptimeMillis() - startMillis : 0;
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        invalidateSelf();
    }

    @Override
    public int getAlpha() {
        return alpha;
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        this.colorFilter = colorFilter;
        invalidateSelf();
    }

    @Override
    public ColorFilter getColorFilter() {
        return colorFilter;
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
