/*
 * Paints a translucent vertical gradient over the whole map view, from a darkened theme colour at
 * the top to a second theme colour at the bottom. The colours are resolved once, on the first
 * non-shadow draw with a MapView. The LinearGradient shader is kept on the paint and rebuilt only
 * when the view size or alpha changes.
 */
package app.map.team;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;

import app.common.ColorResolver;

import kotlin.jvm.internal.Intrinsics;

import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;

public final class GradientOverlay extends Overlay{

	public int alpha;
	public final Paint paint;
	public int lastAlpha;
	public int lastHeight;
	public int lastWidth;
	public int endColor;
	public int startColor;

	public static final GradientOverlayCompanion Companion = new GradientOverlayCompanion();
    /** The type of the (empty) companion. */
    public static final class GradientOverlayCompanion {
    }

    {
        // gradient opacity: 40%
        Companion.getClass();
		// 60% transparency leaves 40% opacity, so alpha = (int)(40 / 100 * 255) = 102, which the
		// clamp keeps at 102.
		int transparencyPercent = 60;
        transparencyPercent = AppUtils.coerceIntValue(transparencyPercent, 0, 100);
        float transparency = 100 - transparencyPercent;
        alpha = AppUtils.coerceIntValue(
            (int) (transparency / 100f * 255f),
            0,
            255
        );

        paint = new Paint();
        // The -1 sentinels force a shader build and colour resolution on the first draw; masked
        // RGB values never equal -1, so resolution runs only once.
        lastWidth = -1;
        lastHeight = -1;
        lastAlpha = -1;
        startColor = -1;
        endColor = -1;
    }
	
	

	@Override
public void draw(Canvas canvas, MapView mapView, boolean shadow) {
    Intrinsics.checkNotNullParameter(canvas, "canvas");

    if (shadow || mapView == null) return;
    
	if (startColor == -1) {
    
        // The mask drops the resource's alpha byte, leaving RGB only; the alpha field is combined
        // in later.
        int baseColor = ColorResolver.resolve(
            mapView.getContext(),
            2131034165
        ) & 0xFFFFFF;

        Companion.getClass();

        float darkenAmount = 0.4f;
        // Factor 0.6 darkens each channel, for example a red of 200 becomes 120.
        float factor = 1f - AppUtils.coerceFloat(darkenAmount, 0f, 1f);

        int r = (int)(((baseColor >> 16) & 0xFF) * factor);
        int g = (int)(((baseColor >> 8)  & 0xFF) * factor);
        int b = (int)((baseColor & 0xFF) * factor);

        r = AppUtils.coerceIntValue(r, 0, 255);
        g = AppUtils.coerceIntValue(g, 0, 255);
        b = AppUtils.coerceIntValue(b, 0, 255);

        startColor = (r << 16) | (g << 8) | b;
        

		endColor = ColorResolver.resolve(
            mapView.getContext(),
            2131034164
        ) & 0xFFFFFF;
    }

    int width = mapView.getWidth();
    int height = mapView.getHeight();

    if (width <= 0 || height <= 0) return;
        // Rebuilding only on change avoids allocating a new shader on every frame.
        if (width != lastWidth || height != lastHeight || alpha != lastAlpha) {
        
        // With alpha 102 the top byte is 0x66, giving 40% opaque colours.
        int top = (alpha << 24) | startColor;
        int bottom = (alpha << 24) | endColor;

        LinearGradient shader = new LinearGradient(
            0f,
			0f,
			0f,
			height,
            top,
            bottom,
            Shader.TileMode.CLAMP
        );

        paint.setShader(shader);

        lastWidth = width;
        lastHeight = height;
        lastAlpha = alpha;
    } 

    canvas.drawRect(
        0f,
		0f,
		width,
		height,
        paint
    );
}
	
	
}
