/*
 * Drawable that renders one string centred in the canvas with a black anti-aliased paint at 30sp.
 * It reports an 80dp square as its intrinsic size. Building it changes the layer type of the given
 * container view. Colour, alpha and colour-filter setters change the shared paint and ask for a
 * redraw, and getOpacity is derived from that paint's alpha.
 */
package com.selrofen.enterprise.customviews;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;

public class TextDrawable extends Drawable {
    private Paint painter;
    private String text;
    private int intrinsicSize = 0;
    private View container;

    public TextDrawable(final String text, View container) {
        this.text = text;
        this.container = container;
        init();
    }

    private void init() {
        painter = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
        painter.setColor(Color.BLACK);
        painter.setTextAlign(Paint.Align.CENTER);
        // Text size and intrinsic size are converted from sp/dp to pixels using the container's
        // display metrics, so they scale with density and the font-size setting.
        final int textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 30, container.getContext().getResources().getDisplayMetrics());
        painter.setTextSize(textSize);

        intrinsicSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, container.getContext().getResources().getDisplayMetrics());

        final int sdkVersionCode = Build.VERSION.SDK_INT;
        // Software layer on API 11-15, hardware layer otherwise
        if (sdkVersionCode < 16 && sdkVersionCode >= 11) {
            container.setLayerType(View.LAYER_TYPE_SOFTWARE, painter);
        } else {
            container.setLayerType(View.LAYER_TYPE_HARDWARE, painter);
        }
    }

    public void setTextColor(int color) {
        if (painter != null) {
            painter.setColor(color);
            invalidateSelf();
        }
    }

    /**
     * Does not call invalidateSelf, so a new size shows only on the next redraw from elsewhere.
     */
    public void setTextSize(int size) {
        if (painter != null) {
            painter.setTextSize(size);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // ascent is negative, so subtracting half of (descent + ascent) moves the baseline down to
        // centre the glyphs. With ascent -28 and descent 7 the baseline sits 10.5px below the
        // canvas middle. Positions come from the canvas size, not getBounds().
        canvas.drawText(text, canvas.getWidth() / 2, canvas.getHeight() / 2 - (painter.descent() + painter.ascent()) / 2, painter);
    }

    @Override
    public void setAlpha(int alpha) {
        if (painter != null) {
            painter.setAlpha(alpha);
            invalidateSelf();
        }
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        if (painter != null) {
            painter.setColorFilter(cf);
            invalidateSelf();
        }
    }

    /**
     * Alpha 0 maps to TRANSPARENT, 255 to OPAQUE, and any value in between to TRANSLUCENT.
     */
    @Override
    public int getOpacity() {
        final int alpha = painter.getAlpha();
        if (alpha == 0) {
            return PixelFormat.TRANSPARENT;
        }
        if (alpha == 0xFF) {
            return PixelFormat.OPAQUE;
        }
        return PixelFormat.TRANSLUCENT;

    }

    @Override
    public int getIntrinsicWidth() {
        return intrinsicSize;
    }

    @Override
    public int getIntrinsicHeight() {
        return intrinsicSize;
    }
}
