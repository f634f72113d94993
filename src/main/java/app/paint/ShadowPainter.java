/*
 * Keeps the paints, path and three shadow colors used to draw a shadow. The instance initializer
 * builds every paint and seeds the colors from opaque black, and applyColor can later derive all
 * three colors again from a new base color.
 */
package app.paint;

import android.graphics.Paint;
import android.graphics.Path;

public final class ShadowPainter {
  public static final float[] gradientPositions = new float[]{0.0f, 0.5f, 1.0f};
  public static final float[] ringPositions = new float[]{0.0f, 0.0f, 0.5f, 1.0f};
  public final Paint blurPaint;
  public final Paint clearPaint;
  public final Paint copyPaint;
  public int centerColor;
  public int endColor;
  public int startColor;
  public final Paint shadowPaint;
  public final Path shadowPath;
  public static final int[] gradientColors = new int[3];
  public static final int[] ringColors = new int[4];

  {
    shadowPath = new Path();
    clearPaint = new Paint();
    shadowPaint = new Paint();
    // This call must come after shadowPaint is created, because applyColor sets that paint's color
    // to the derived start color.
    applyColor(-16777216);
    clearPaint.setColor(0);
    blurPaint = new Paint(4);
    blurPaint.setStyle(Paint.Style.FILL);
    // The copy takes blurPaint's dithering flag and fill style as they stand at this point.
    copyPaint = new Paint(blurPaint);
  }

  public final void applyColor(int color) {
    // All three colors come from the same base through D.a_2.d, with the second arguments 68, 20
    // and 0, so a single call updates them together.
    this.startColor = D.a_2.d(color, 68);
    this.centerColor = D.a_2.d(color, 20);
    this.endColor = D.a_2.d(color, 0);
    this.shadowPaint.setColor(this.startColor);
  }
}
