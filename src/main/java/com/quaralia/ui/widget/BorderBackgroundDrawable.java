/*
 * Text is tiled in a grid on a rotated canvas. The grid covers a square twice the larger side of
 * the bounds, centered on them, so the turned rows still reach every corner. setAlpha and
 * setColorFilter both act on the single Paint.
 */
package com.quaralia.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Watermark background: the given text drawn in rows, turned by -30 degrees, in light grey. Empty text draws
 * nothing.
 */
public class BorderBackgroundDrawable extends Drawable {
    private final String text;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BorderBackgroundDrawable(Context context, String text) {
        this.text = text;
        // Black with alpha 0x22, about 13% opaque.
        paint.setColor(0x22000000);
        // 14sp converted to pixels with the font scale.
        paint.setTextSize(context.getResources().getDisplayMetrics().scaledDensity * 14);
    }

    @Override
    public void draw(Canvas canvas) {
        if (text == null || text.length() == 0) {
            return;
        }
        Rect b = getBounds();
        // Horizontal step is the text width plus four text sizes: 100 px of text at size 28 gives
        // 212.
        int step = (int) (paint.measureText(text) + paint.getTextSize() * 4);
        // save and restore keep the rotation from carrying over to later drawing on this canvas.
        canvas.save();
        canvas.rotate(-30, b.centerX(), b.centerY());
        // Bounds of 1080x1920 give a 3840 px square.
        int size = Math.max(b.width(), b.height()) * 2;
        // Rows are five text sizes apart, 140 px at size 28.
        for (int y = b.centerY() - size / 2; y < b.centerY() + size / 2; y += paint.getTextSize() * 5) {
            for (int x = b.centerX() - size / 2; x < b.centerX() + size / 2; x += step) {
                canvas.drawText(text, x, y, paint);
            }
        }
        canvas.restore();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Only the text pixels are painted, so the rest shows through.
        return PixelFormat.TRANSLUCENT;
    }
}
