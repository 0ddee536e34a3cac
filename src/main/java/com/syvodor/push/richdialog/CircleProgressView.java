/*
 * Draws a circular progress ring with a percentage in the middle: a white full circle, a coloured
 * arc sweeping clockwise from twelve o'clock in proportion to progress/max, and the integer
 * percent as text.
 */
package com.syvodor.push.richdialog;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

public final class CircleProgressView extends View {
    private int max = 100;
    Paint paint = new Paint();
    private int progress = 30;
    RectF rectF = new RectF();
    private int strokeWidth = 4;

    public CircleProgressView(Context context) {
        super(context);
    }

    /**
     * Only changes the maximum; no redraw is requested, so the new scale appears on the next
     * setProgress or invalidate.
     */
    public final void reset(int maxValue) {
        this.max = maxValue;
    }

    public final void setProgress(int p) {
        this.progress = p;
        invalidate();
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // Drawing uses the smaller side as a square anchored at the top-left corner.
        if (width != height) {
            int minWidth = Math.min(width, height);
            height = minWidth;
            width = minWidth;
        }
        this.paint.setAntiAlias(true);
        this.paint.setColor(Color.WHITE);
        canvas.drawColor(Color.TRANSPARENT);
        this.paint.setStrokeWidth(this.strokeWidth);
        this.paint.setStyle(Paint.Style.STROKE);
        // The rect is inset by half the stroke width, 2 for the default 4 with integer division,
        // so the stroke is not clipped at the edges.
        this.rectF.left = this.strokeWidth / 2;
        this.rectF.top = this.strokeWidth / 2;
        this.rectF.right = width - (this.strokeWidth / 2);
        this.rectF.bottom = height - (this.strokeWidth / 2);
        canvas.drawArc(this.rectF, -90.0f, 360.0f, false, this.paint);
        this.paint.setColor(Color.rgb(87, 135, 182));
        // Example: progress 30 with max 100 sweeps 108 degrees and prints "30%"; in a 200×300 view
        // the square is 200, the text size 50, and the baseline at 25 + 100 = 125.
        canvas.drawArc(this.rectF, -90.0f, 360.0f * ((float) this.progress / this.max), false, this.paint);
        this.paint.setStrokeWidth(1.0f);
        String text = String.valueOf(this.progress * 100 / this.max) + "%";
        int textHeight = height / 4;
        this.paint.setTextSize(textHeight);
        int textWidth = (int) this.paint.measureText(text, 0, text.length());
        this.paint.setStyle(Paint.Style.FILL);
        canvas.drawText(text, (width / 2) - (textWidth / 2), textHeight / 2 + height / 2, this.paint);
    }
}
