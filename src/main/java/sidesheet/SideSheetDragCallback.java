/*
 * Supplies the edge geometry for a Material side sheet. Every override switches on mode: 0 takes
 * one branch, built on the child's right edge and the left margin, and any other value takes the
 * mirrored branch, built on the left edge and the right margin. The swipe bounds come from the
 * behavior's fields m, l, n and o. canDismiss, getFraction and getEdgeSize reuse getSwipeMin and
 * getSwipeMax, so a change to either bound moves every threshold derived from it.
 */
package sidesheet;

import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.sidesheet.SideSheetBehavior;

import app.map.team.AppUtils;

public final class SideSheetDragCallback extends AppUtils {
    /**
     * Picks the branch in every override: 0 for one edge, and any other value, not only 1, for the
     * mirrored edge.
     */
    public final int mode;
    public final SideSheetBehavior behavior;

    public SideSheetDragCallback(SideSheetBehavior sideSheetBehavior, int i) {
        this.mode = i;
        this.behavior = sideSheetBehavior;
    }

    @Override // app.map.team.AppUtils
    public boolean canDismiss(View child) {
        switch (this.mode) {
            case 0:
                // Integer division truncates the midpoint. In the other branch, with behavior.m
                // 1000 and a min bound of 700, the threshold is (1000 + 700) / 2 = 850, so a left
                // edge at 900 returns true and one at 850 returns false.
                return child.getRight() < (getSwipeMin() - getSwipeMax()) / 2;
            default:
                return child.getLeft() > (this.behavior.m + getSwipeMin()) / 2;
        }
    }

    @Override // app.map.team.AppUtils
    public boolean isFlingDismiss(float velocityX, float velocityY) {
        // a mostly horizontal fling faster than 500 counts as significant
        switch (this.mode) {
            case 0:
                // The speed test is strict, so a fling of exactly 500 fails. A fling of 600 across
                // and 700 down also fails, because the vertical speed is larger.
                return Math.abs(velocityX) > Math.abs(velocityY) && Math.abs(velocityX) > 500;
            default:
                return Math.abs(velocityX) > Math.abs(velocityY) && Math.abs(velocityX) > 500;
        }
    }

    @Override // app.map.team.AppUtils
    public boolean shouldDismissView(View child, float xVelocity) {
        switch (this.mode) {
            case 0:
                // Projects the edge by behavior.k times the velocity and compares the absolute
                // value with 0.5. For example, left 0, k 0.1 and velocity -10 give |-1| = 1, which
                // passes.
                return Math.abs(((float) child.getLeft()) + (this.behavior.k * xVelocity)) > 0.5f;
            default:
                return Math.abs(((float) child.getRight()) + (this.behavior.k * xVelocity)) > 0.5f;
        }
    }

    @Override // app.map.team.AppUtils
    public void applyMargins(ViewGroup.MarginLayoutParams layoutParams, int insetOffset, int eventView) {
        switch (this.mode) {
            case 0:
                // The margin is changed only when insetOffset is at most behavior.m; a larger
                // offset leaves the layout params as they were.
                if (insetOffset <= this.behavior.m) {
                    layoutParams.leftMargin = eventView;
                    return;
                }
                return;
            default:
                if (insetOffset <= this.behavior.m) {
                    // The right margin becomes the gap between insetOffset and behavior.m. With m
                    // 1080 and offset 780 it is 300, and the guard above keeps it from going
                    // negative.
                    layoutParams.rightMargin = this.behavior.m - insetOffset;
                    return;
                }
                return;
        }
    }

    @Override // app.map.team.AppUtils
    public int getMarginOffset(ViewGroup.MarginLayoutParams layoutParams) {
        switch (this.mode) {
            case 0:
                return layoutParams.leftMargin;
            default:
                return layoutParams.rightMargin;
        }
    }

    @Override // app.map.team.AppUtils
    public float getFraction(int value) {
        switch (this.mode) {
            case 0:
                float swipeMax = getSwipeMax();
                // Maps value linearly so that the max bound gives 0 and the min bound gives 1. The
                // other branch maps behavior.m to 0: with m 1000, min 700 and value 850 it gives
                // 150 / 300 = 0.5. Both branches divide as floats, so equal bounds give Infinity
                // or NaN, not an exception.
                return ((float) (value - swipeMax)) / ((float) (getSwipeMin() - swipeMax));
            default:
                float swipeMax2 = this.behavior.m;
                return (swipeMax2 - value) / (swipeMax2 - getSwipeMin());
        }
    }

    @Override // app.map.team.AppUtils
    public int getSwipeMin() {
        switch (this.mode) {
            case 0:
                // The clamp keeps the bound at 0 or above. In the other branch, m 1000, l 300 and
                // o 16 give 684, while l 1100 would clamp to 0.
                return Math.max(0, this.behavior.n + this.behavior.o);
            default:
                return Math.max(0, this.behavior.m - this.behavior.l - this.behavior.o);
        }
    }

    @Override // app.map.team.AppUtils
    public int getSwipeMax() {
        switch (this.mode) {
            case 0:
                return (-this.behavior.l) - this.behavior.o;
            default:
                return this.behavior.m;
        }
    }

    @Override // app.map.team.AppUtils
    public int getSwipeOffset() {
        switch (this.mode) {
            case 0:
                return this.behavior.o;
            default:
                return this.behavior.m;
        }
    }

    @Override // app.map.team.AppUtils
    public int getEdgeSize() {
        switch (this.mode) {
            case 0:
                return -this.behavior.l;
            default:
                // This branch reuses the clamped min bound instead of reading a behavior field
                // directly.
                return getSwipeMin();
        }
    }

    @Override // app.map.team.AppUtils
    public int getViewOffset(View child) {
        switch (this.mode) {
            case 0:
                // Adds behavior.o to the right edge; the mirrored branch subtracts it from the
                // left edge.
                return child.getRight() + this.behavior.o;
            default:
                return child.getLeft() - this.behavior.o;
        }
    }

    @Override // app.map.team.AppUtils
    public int getLayoutOffset(CoordinatorLayout layout) {
        switch (this.mode) {
            case 0:
                return layout.getLeft();
            default:
                return layout.getRight();
        }
    }

    @Override // app.map.team.AppUtils
    public int getDragDirection() {
        switch (this.mode) {
            case 0:
                // Mode 0 reports 1, and every other mode reports 0.
                return 1;
            default:
                return 0;
        }
    }

    @Override // app.map.team.AppUtils
    public boolean isInSwipeRange(float xDiff) {
        switch (this.mode) {
            case 0:
                // Both comparisons are strict, so a difference of exactly zero is out of range in
                // either mode.
                return xDiff > 0.0f;
            default:
                return xDiff < 0.0f;
        }
    }
}
