/*
 * Holds the drawing state behind a MaterialCardView: the background and foreground shapes, a
 * ripple, and a checked icon layered on top, plus the insets and padding that place them. The
 * constructor reads styled attributes into a shape appearance and motion settings, and
 * setShapeAppearance then pushes that shape to every shape drawable that exists. createCardLayer
 * builds the ripple, foreground and icon LayerDrawable on first use; updateLayerInsets positions
 * it, and setCheckedIcon and setCheckedAnimated update its icon. When the card uses compat
 * padding, insetContent, updateContentPadding and updateLayerInsets grow their insets by the
 * card's maximum elevation and by corner insets from getMaxEdgeShadowInset.
 */
package app.ui.card;

import app.shape.CutCornerTreatment;
import app.shape.FixedCornerSize;
import app.shape.RoundedCornerTreatment;
import app.shape.ShadowHolder;
import app.shape.ShapeAppearance;

import support.CheckAnimatorUpdateListener;

import app.ui.binding.ShapeAppearanceBuilder;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.util.AttributeSet;

import androidx.cardview.widget.CardView;
import androidx.core.view.ViewCompat;

import com.google.android.material.card.MaterialCardView;

import io.ktor.utils.io.o_2;

import animation.AnimationDefaults;
import app.cardview.RoundRectDrawable;
import app.cardview.RoundRectHelper;
import graphics.DrawableTinting;
import motion.MotionResolver;
import res.CardStyleables;

public final class CardViewHelper {

    /**
     * Placeholder for an absent checked icon on API 28 and lower; it is null on newer versions.
     */
    public static final ColorDrawable transparentDrawable;
    /**
     * Used as (1 - COS_45), about 0.293: the part of a rounded corner's radius that the arc's
     * 45-degree point sits inside the shape's bounds.
     */
    public static final double COS_45;

    /**
     * Base content padding; updateContentPadding adds the corner-derived padding to each of its
     * four sides.
     */
    public final Rect contentPaddingRect = new Rect();
    public final MaterialCardView card;
    public final ShadowHolder backgroundShape;
    public final ShadowHolder foregroundShape;
    public final int checkedEnterDuration;
    public final int checkedExitDuration;
    public final TimeInterpolator checkInterpolator;
    public boolean checkedState;
    /**
     * Fraction from 0 to 1 of the checked-icon transition; it sets where a new animation starts
     * and how much of the full duration it takes.
     */
    public float checkedProgress;
    /**
     * At most one check animation runs at a time; starting a new one cancels this one.
     */
    public ValueAnimator checkAnimator;
    public ShapeAppearance shapeAppearanceModel;
    public Drawable cardForegroundDrawable;
    public Drawable foregroundDrawable;
    public LayerDrawable layerDrawable;
    public ShadowHolder rippleShape;
    /**
     * When true, updateCardBackground leaves the card's background alone and only replaces the
     * foreground.
     */
    public boolean backgroundSet;
    public RippleDrawable rippleDrawable;
    public ColorStateList rippleColor;
    public ColorStateList checkedIconTint;
    public ColorStateList backgroundTint;
    public int paddingLeft;
    public int paddingRight;
    public int paddingTop;
    /**
     * Checked-icon gravity; only the END and BOTTOM bits are read, in updateLayerInsets.
     */
    public int gravity;

    static {
        COS_45 = Math.cos(Math.toRadians(45.0D));
        transparentDrawable = Build.VERSION.SDK_INT <= 28 ? new ColorDrawable() : null;
    }

    public CardViewHelper(MaterialCardView card, AttributeSet attrs) {
        super();
        this.checkedState = false;
        this.checkedProgress = 0.0F;
        this.card = card;
        this.backgroundShape = new ShadowHolder(card.getContext(), attrs, 2130903803, 2132018175);
        this.backgroundShape.initOverlay(card.getContext());
        // Runs before the shape appearance is copied into a builder below.
        this.backgroundShape.refresh();
        ShapeAppearanceBuilder builder = this.backgroundShape.state.shapeAppearance.toBuilder();
        TypedArray attributes = card.getContext().obtainStyledAttributes(attrs, CardStyleables.MATERIAL_CARD_VIEW, 2130903803, 2132017439);
        // Attribute index 3, when present, replaces all four corner sizes with one fixed radius;
        // otherwise the corners from the style are kept.
        if (attributes.hasValue(3)) {
            float cornerRadius = attributes.getDimension(3, 0.0F);
            builder.topLeftSize = new FixedCornerSize(cornerRadius);
            builder.topRightSize = new FixedCornerSize(cornerRadius);
            builder.bottomRightSize = new FixedCornerSize(cornerRadius);
            builder.bottomLeftSize = new FixedCornerSize(cornerRadius);
        }

        this.foregroundShape = new ShadowHolder();
        // foregroundShape is created just before this because setShapeAppearance updates it only
        // when it is non-null; rippleShape does not exist yet and is skipped.
        this.setShapeAppearance(builder.build());
        // The interpolator and both durations come from the theme, with 300 passed as the fallback
        // duration for each.
        this.checkInterpolator = MotionResolver.resolveInterpolator(card.getContext(), 2130903874, AnimationDefaults.DEFAULT_INTERPOLATOR);
        this.checkedEnterDuration = MotionResolver.resolveDuration(card.getContext(), 2130903864, 300);
        this.checkedExitDuration = MotionResolver.resolveDuration(card.getContext(), 2130903863, 300);
        // The attributes are recycled last, after every read from them is done.
        attributes.recycle();
    }

    /**
     * Inset of a straight edge for one corner. For a size of 8, a rounded corner gives about 2.34,
     * a cut corner gives 4, and any other treatment gives 0.
     */
    public static float getEdgeShadowInset(o_2 cornerTreatment, float shadowSize) {
        if (cornerTreatment instanceof RoundedCornerTreatment) {
            return (float) ((1.0D - COS_45) * (double) shadowSize);
        } else {
            return cornerTreatment instanceof CutCornerTreatment ? shadowSize / 2.0F : 0.0F;
        }
    }

    public float getMaxEdgeShadowInset() {
        // Returns the largest inset of the four corners, each judged by its own treatment and
        // size. The top-left size comes from a helper and the others from the shape's size at the
        // current bounds.
        return Math.max(
                Math.max(getEdgeShadowInset(this.shapeAppearanceModel.topLeftCorner, this.backgroundShape.getTopLeftCornerSize()), getEdgeShadowInset(this.shapeAppearanceModel.topRightCorner, this.backgroundShape.state.shapeAppearance.topRightSize.getSize(this.backgroundShape.getShapeBounds()))),
                Math.max(getEdgeShadowInset(this.shapeAppearanceModel.bottomRightCorner, this.backgroundShape.state.shapeAppearance.bottomRightSize.getSize(this.backgroundShape.getShapeBounds())), getEdgeShadowInset(this.shapeAppearanceModel.bottomLeftCorner, this.backgroundShape.state.shapeAppearance.bottomLeftSize.getSize(this.backgroundShape.getShapeBounds())))
        );
    }

    public LayerDrawable createCardLayer() {
        // Built on first use and kept, so later calls return the same objects, and later shape
        // changes reach the ripple through rippleShape.
        if (this.rippleDrawable == null) {
            this.rippleShape = new ShadowHolder(this.shapeAppearanceModel);
            this.rippleDrawable = new RippleDrawable(this.rippleColor, null, this.rippleShape);
        }

        if (this.layerDrawable == null) {
            // Array order is drawing order: the ripple at the bottom, then the foreground shape,
            // with the checked icon on top at index 2.
            Drawable[] layers = new Drawable[]{this.rippleDrawable, this.foregroundShape, this.foregroundDrawable};
            this.layerDrawable = new LayerDrawable(layers);
            // The id lets setCheckedIcon swap the icon in place without rebuilding the layers.
            this.layerDrawable.setId(2, 2131296773);
        }

        return this.layerDrawable;
    }

    public CardInsetDrawable insetContent(Drawable content) {
        int verticalInset = 0;
        int horizontalInset = 0;
        // Without compat padding both insets stay 0 and the content is wrapped without any offset.
        if (this.card.getUseCompatPadding()) {
            float cornerInset = shouldApplyCornerPadding() ? this.getMaxEdgeShadowInset() : 0.0F;
            // The vertical inset is 1.5 times the maximum elevation plus the corner inset, rounded
            // up. For example, elevation 4 and corner inset 2.34 give ceil(8.34)=9 vertically and
            // ceil(6.34)=7 horizontally.
            verticalInset = (int) Math.ceil((double) (this.card.getMaxCardElevation() * 1.5F + cornerInset));
            horizontalInset = (int) Math.ceil((double) (this.card.getMaxCardElevation() + cornerInset));
        }

        return new CardInsetDrawable(content, horizontalInset, verticalInset, horizontalInset, verticalInset);
    }

    // Places the checked icon layer by gravity (end/bottom), mirrored for right-to-left layouts.
    public void updateLayerInsets(int width, int height) {
        if (this.layerDrawable != null) {
            int verticalInset = 0;
            int horizontalInset = 0;
            if (this.card.getUseCompatPadding()) {
                float cornerInset = shouldApplyCornerPadding() ? this.getMaxEdgeShadowInset() : 0.0F;
                // These are twice the per-side insets from insetContent, because they are
                // subtracted from the full width or height to get the opposite side's inset.
                verticalInset = (int) Math.ceil((double) ((this.card.getMaxCardElevation() * 1.5F + cornerInset) * 2.0F));
                horizontalInset = (int) Math.ceil((double) ((this.card.getMaxCardElevation() + cornerInset) * 2.0F));
            }

            int left;
            // 8388613 is Gravity.END and 80 is Gravity.BOTTOM. With END the icon sits on the
            // right, its left inset being the width left after padding and compat insets; BOTTOM
            // works the same way for top and bottom.
            if ((this.gravity & 8388613) == 8388613) {
                left = width - this.paddingLeft - this.paddingRight - horizontalInset;
            } else {
                left = this.paddingLeft;
            }

            int bottom = (this.gravity & 80) == 80 ? this.paddingLeft : height - this.paddingLeft - this.paddingRight - verticalInset;
            int right;
            if ((this.gravity & 8388613) == 8388613) {
                right = this.paddingLeft;
            } else {
                right = width - this.paddingLeft - this.paddingRight - horizontalInset;
            }

            int top = (this.gravity & 80) == 80 ? height - this.paddingLeft - this.paddingRight - verticalInset : this.paddingLeft;
            int insetLeft;
            int insetRight;
            // In a right-to-left layout (direction 1) the left and right insets swap, so END lands
            // on the left.
            if (ViewCompat.getLayoutDirection(this.card) == 1) {
                insetLeft = right;
                insetRight = left;
            } else {
                insetLeft = left;
                insetRight = right;
            }

            this.layerDrawable.setLayerInset(2, insetLeft, top, insetRight, bottom);
        }
    }

    public void setCheckedAnimated(boolean checked, boolean force) {
        // While the icon is null nothing happens, not even a change of progress.
        if (this.foregroundDrawable != null) {
            float fraction = 0.0F;
            float target;
            // The animation starts from the current progress, so its duration is scaled by the
            // distance still to cover. With progress 0.25, checking gives a fraction of 0.75, and
            // 300 ms becomes 225 ms.
            if (force) {
                if (checked) {
                    fraction = 1.0F - this.checkedProgress;
                } else {
                    fraction = this.checkedProgress;
                }

                if (checked) {
                    target = 1.0F;
                } else {
                    target = 0.0F;
                }

                // Cancelling first keeps an older animation from writing progress after the new
                // one has started.
                if (this.checkAnimator != null) {
                    this.checkAnimator.cancel();
                    this.checkAnimator = null;
                }

                this.checkAnimator = ValueAnimator.ofFloat(this.checkedProgress, target);
                this.checkAnimator.addUpdateListener(new CheckAnimatorUpdateListener(1, this));
                this.checkAnimator.setInterpolator(this.checkInterpolator);
                ValueAnimator animator = this.checkAnimator;
                int duration;
                if (checked) {
                    duration = this.checkedEnterDuration;
                } else {
                    duration = this.checkedExitDuration;
                }

                animator.setDuration((long) ((float) duration * fraction));
                this.checkAnimator.start();
            } else {
                // Without animation the icon jumps straight to fully visible or hidden, and
                // progress is set to 1 or 0 to match.
                Drawable icon = this.foregroundDrawable;
                int alpha;
                if (checked) {
                    alpha = 255;
                } else {
                    alpha = 0;
                }

                icon.setAlpha(alpha);
                if (checked) {
                    fraction = 1.0F;
                }

                this.checkedProgress = fraction;
            }

        }
    }

    public void setCheckedIcon(Drawable checkedIcon) {
        if (checkedIcon != null) {
            // mutate() gives this card its own drawable state, so the tint and alpha set here do
            // not reach other users of the same drawable.
            this.foregroundDrawable = checkedIcon.mutate();
            DrawableTinting.setTintList(this.foregroundDrawable, this.checkedIconTint);
            // The new icon takes the card's current state at once, with no animation.
            this.setCheckedAnimated(this.card.m, false);
        } else {
            // No icon means the transparent placeholder, which is null from API 29 on.
            this.foregroundDrawable = transparentDrawable;
        }

        if (this.layerDrawable != null) {
            // A layer that already exists is updated in place; otherwise createCardLayer picks up
            // the new icon when it runs.
            this.layerDrawable.setDrawableByLayerId(2131296773, this.foregroundDrawable);
        }

    }

    public void setShapeAppearance(ShapeAppearance shapeAppearance) {
        this.shapeAppearanceModel = shapeAppearance;
        this.backgroundShape.setShapeAppearanceModel(shapeAppearance);
        // Recomputed on every shape change, against the current shape bounds.
        this.backgroundShape.notRoundRect = !this.backgroundShape.state.shapeAppearance.isRoundRect(this.backgroundShape.getShapeBounds());
        if (this.foregroundShape != null) {
            this.foregroundShape.setShapeAppearanceModel(shapeAppearance);
        }

        if (this.rippleShape != null) {
            this.rippleShape.setShapeAppearanceModel(shapeAppearance);
        }

    }

    public boolean shouldApplyCornerPadding() {
        // True only when corner overlap is prevented, the shape is a round rect and compat padding
        // is on.
        return this.card.getPreventCornerOverlap() && this.backgroundShape.state.shapeAppearance.isRoundRect(this.backgroundShape.getShapeBounds()) && this.card.getUseCompatPadding();
    }

    public void updateContentPadding() {
        int cornerOverlap;
        // cornerOverlap is 1 for a shape that is not a round rect when overlap is prevented; that
        // case uses the corner inset even without compat padding.
        if (this.card.getPreventCornerOverlap() && !this.backgroundShape.state.shapeAppearance.isRoundRect(this.backgroundShape.getShapeBounds())) {
            cornerOverlap = 1;
        } else {
            cornerOverlap = 0;
        }

        float cornerInset;
        if (cornerOverlap == 0 && !this.shouldApplyCornerPadding()) {
            cornerInset = 0.0F;
        } else {
            cornerInset = this.getMaxEdgeShadowInset();
        }

        float compatInset = 0.0F;
        if (this.card.getPreventCornerOverlap()) {
            if (this.card.getUseCompatPadding()) {
                // Subtracts the inset that a plain round-rect card already adds for its radius;
                // for example, radius 8 with both flags on gives about 2.34.
                compatInset = (float) ((1.0D - COS_45) * (double) this.card.getCardViewRadius());
            }
        }

        // The cast truncates toward zero, and the result is negative when compatInset exceeds
        // cornerInset.
        int padding = (int) (cornerInset - compatInset);
        Rect paddingRect = this.contentPaddingRect;
        int left = paddingRect.left;
        int top = paddingRect.top;
        int right = paddingRect.right;
        int bottom = paddingRect.bottom;
        this.card.f.set(left + padding, top + padding, right + padding, bottom + padding);
        if (!((CardView) this.card.h.cardView).getUseCompatPadding()) {
            this.card.h.setInsets(0, 0, 0, 0);
        } else {
            RoundRectDrawable background = (RoundRectDrawable) this.card.h.cardBackground;
            float shadowSize = background.shadowSize;
            float radius = background.cornerRadius;
            CardView cardView = (CardView) this.card.h.cardView;
            int horizontalPadding = (int) Math.ceil((double) RoundRectHelper.horizontalPadding(shadowSize, radius, cardView.getPreventCornerOverlap()));
            int verticalPadding = (int) Math.ceil((double) RoundRectHelper.verticalPadding(shadowSize, radius, cardView.getPreventCornerOverlap()));
            this.card.h.setInsets(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        }
    }

    public void updateCardBackground() {
        // A background marked by backgroundSet is kept as it is; the foreground is always
        // replaced, wrapped in the same insets.
        if (!this.backgroundSet) {
            this.card.setBackgroundInternal(this.insetContent(this.backgroundShape));
        }

        this.card.setForeground(this.insetContent(this.cardForegroundDrawable));
    }

}
