/*
 * TextView that draws its own close label and, right after it, an X made of two crossing lines in
 * the current text color.
 */
package com.ak.torch.game.engine.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.TextView;

public class CloseView extends TextView {
    public CloseView(Context context) {
        super(context);
    }

    private Paint paint;
    private String closeText = "关闭  ";

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(this.getCurrentTextColor());
        paint.setTextSize(getTextSize());
        paint.setTextAlign(Paint.Align.LEFT);
        float textWidth = paint.measureText(closeText);
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Centers the text vertically: a height of 36, ascent of -28 and descent of 8 give 18 +
        // (28 - 8) / 2 = 28.
        float baseline = getHeight() / 2 + (Math.abs(fm.ascent) - fm.descent) / 2;
        canvas.drawText(closeText, getPaddingLeft(), baseline, paint);

        // The X's side is the baseline's distance from its mirror about the middle, |36 - 56| =
        // 20, so in that example the lines span y 8 to 28.
        float h = Math.abs(getHeight() - baseline - baseline);
        float itemLeft = getPaddingLeft() + textWidth;
        canvas.drawLine(itemLeft, getHeight() - baseline, itemLeft + h, baseline, paint);
        canvas.drawLine(itemLeft, baseline, itemLeft + h, getHeight() - baseline, paint);
    }
}
