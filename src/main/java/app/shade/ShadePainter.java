/*
 * Keeps the paints and path for a shade drawing and derives three alpha variants of one base
 * color, applying the strongest to mainPaint. The static arrays pair color slots with gradient
 * stop positions.
 */
package app.shade;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import colors.ColorUtil;

public final class ShadePainter {
    public static final int[] threeColors = new int[3];
    public static final float[] threePositions = { 0.0f, 0.5f, 1.0f };
    public static final int[] fourColors = new int[4];
    /**
     * Two stops share position 0, so the first two colors meet with no blend between them.
     */
    public static final float[] fourPositions = { 0.0f, 0.0f, 0.5f, 1.0f };
    public int alphaMid;
    public int alphaStrong;
    public int alphaWeak;
    public Paint clearPaint;
    public final Paint copyPaint;
    public final Paint fillPaint;
    public final Paint mainPaint;
    public final Path path;

    public ShadePainter() {
        this.path = new Path();
        this.clearPaint = new Paint();
        this.mainPaint = new Paint();
        // This call must come after mainPaint is created, because applyBaseColor sets its color.
        // It does not touch fillPaint, so fillPaint can be built afterwards.
        applyBaseColor(Color.BLACK);
        this.clearPaint.setColor(Color.TRANSPARENT);
        this.fillPaint = new Paint(Paint.DITHER_FLAG);
        this.fillPaint.setStyle(Paint.Style.FILL);
        // Starts from fillPaint's flags and FILL style.
        this.copyPaint = new Paint(this.fillPaint);
    }

    public final void applyBaseColor(int baseColor) {
        this.alphaStrong = ColorUtil.withAlpha(baseColor, 68);
        this.alphaMid = ColorUtil.withAlpha(baseColor, 20);
        this.alphaWeak = ColorUtil.withAlpha(baseColor, 0);
        this.mainPaint.setColor(this.alphaStrong);
    }
}
