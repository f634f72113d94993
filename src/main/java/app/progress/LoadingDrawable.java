/*
 * Draws an animated progress indicator. The renderer supplies the size and paints the background
 * and each colored segment. The controller holds the segment colors, their start and end
 * positions, and the animator that moves them. draw reads the controller's arrays on every frame,
 * and setVisibleAnimated starts or cancels that animator as visibility changes.
 */
package app.progress;

import android.animation.Animator;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.provider.Settings;

public final class LoadingDrawable extends BaseDrawable {
    public AnimationController controller;
    public ProgressRenderer renderer;

    public LoadingDrawable(Context context, SettingsActionListener settingsActionListener) {
        super(context, settingsActionListener);
    }

    @Override
    public final int getIntrinsicHeight() {
        // Width and height both come from the renderer's single size, so the intrinsic shape is
        // square.
        return this.renderer.getSize();
    }

    @Override
    public final int getIntrinsicWidth() {
        return this.renderer.getSize();
    }

    @Override
    public final void draw(Canvas canvas) {
        Rect rect = new Rect();
        // Nothing is drawn when the bounds are empty, when the drawable is hidden, or when the
        // canvas clip is empty, in which case getClipBounds returns false.
        if (getBounds().isEmpty()) {
            return;
        }
        if (isVisible()) {
            if (!canvas.getClipBounds(rect)) {
                return;
            }
            // The save/restore pair keeps any canvas changes made in prepareCanvas from leaking
            // into later drawing.
            canvas.save();
            BaseRenderer baseRenderer = this.renderer;
            Rect bounds = getBounds();
            baseRenderer.prepareCanvas(canvas, getFraction(), bounds);
            this.renderer.drawBackground(canvas, this.paint);
            int segment = 0;
            while (true) {
                BaseAnimationController animationState = this.controller;
                int[] colors = (int[]) animationState.segmentColors;
                // The color array sets the segment count, so the position array must hold at least
                // twice as many entries. Example: with three colors, segment 1 spans positions[2]
                // to positions[3].
                if (segment >= colors.length) {
                    break;
                }
                // Each segment takes two entries (start, end) in the position array
                this.renderer.drawSegment(canvas, this.paint, ((float[]) animationState.segmentPositions)[segment * 2], ((float[]) animationState.segmentPositions)[(segment * 2) + 1], colors[segment]);
                segment++;
            }
            canvas.restore();
        }
    }

    @Override
    public final boolean setVisibleAnimated(boolean visible, boolean restart, boolean animate) {
        boolean visibleAnimated = super.setVisibleAnimated(visible, restart, animate);
        // Checked after the base class has applied the new visibility; a drawable that is not
        // running has its animator cancelled.
        if (!isRunning()) {
            Animator animator = this.controller.animator;
            if (animator != null) {
                animator.cancel();
            }
        }
        ContentResolver contentResolver = this.context.getContentResolver();
        Settings.Global.getFloat(contentResolver, "animator_duration_scale", 1.0f);
        // The animator starts only for an animated show; hiding or a non-animated show never
        // starts it.
        if (visible && animate) {
            this.controller.startAnimator();
        }
        return visibleAnimated;
    }
}
