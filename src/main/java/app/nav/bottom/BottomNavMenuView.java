/*
 * Stacks navigation items vertically. onMeasure gives each visible child an UNSPECIFIED height
 * spec and sums their heights, then onLayout places the children top to bottom at full width in
 * child order. Each item's height is the smaller of itemMinimumHeight (or the width spec's size
 * when that is -1) and the available height divided by the menu's item count. When there is more
 * than one item and e_2.f accepts the label visibility mode, the selected child is measured first
 * and every other child gets its height.
 */
package app.nav.bottom;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import g1.c_2;
import g1.e_2;

/**
 * A navigation menu view that stacks its items vertically, giving each an equal share of the
 * available height (capped by the item minimum height), and measures the selected item first when
 * the label visibility mode calls for it.
 */
public final class BottomNavMenuView extends e_2 {

    /** Layout params for the menu container itself. */
    public final FrameLayout.LayoutParams menuLayoutParams;
    /**
     * -1 means unset, and sizing then falls back to the width spec's size; setItemMinimumHeight
     * requests layout only when the value changes.
     */
    public int itemMinimumHeight = -1;

    @Override // g1.e_2
    public final c_2 e(Context context) {
        return new BottomNavItemView(context);
    }

    public BottomNavMenuView(Context context) {
        super(context);
        // MATCH_PARENT width and WRAP_CONTENT height; gravity 49 is Gravity.TOP |
        // Gravity.CENTER_HORIZONTAL.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, -2);
        this.menuLayoutParams = layoutParams;
        layoutParams.gravity = 49;
        setLayoutParams(layoutParams);
        setItemActiveIndicatorResizeable(true);
    }

    public int getItemMinimumHeight() {
        return this.itemMinimumHeight;
    }

    public void setItemMinimumHeight(int height) {
        if (this.itemMinimumHeight != height) {
            this.itemMinimumHeight = height;
            requestLayout();
        }
    }

    public int getMenuGravity() {
        return this.menuLayoutParams.gravity;
    }

    public void setMenuGravity(int gravity) {
        FrameLayout.LayoutParams layoutParams = this.menuLayoutParams;
        if (layoutParams.gravity != gravity) {
            layoutParams.gravity = gravity;
            // The same params object was changed in place, so it is set again to apply the new
            // gravity and request layout.
            setLayoutParams(layoutParams);
        }
    }

    /** Measures every child except {@code skippedChild} and returns the sum of their heights. */
    public final int measureOtherChildren(int widthMeasureSpec, int availableHeight, int itemCount, View skippedChild) {
        int childHeightSpec;
        // Without a reference child, each item gets an equal share capped by the minimum height:
        // 600 available over 4 items gives 150, and with itemMinimumHeight -1 and a width size of
        // 120 the spec is min(120, 150) = 120. The UNSPECIFIED mode lets BottomNavItemView grow to
        // at least that size.
        if (skippedChild == null) {
            int maxHeight = availableHeight / Math.max(1, itemCount);
            int itemHeight = this.itemMinimumHeight;
            if (itemHeight == -1) {
                itemHeight = View.MeasureSpec.getSize(widthMeasureSpec);
            }
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(Math.min(itemHeight, maxHeight), 0);
        } else {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(skippedChild.getMeasuredHeight(), 0);
        }
        int childCount = getChildCount();
        int totalHeight = 0;
        for (int i = 0; i < childCount; i++) {
            View childAt = getChildAt(i);
            if (childAt != skippedChild) {
                int measuredHeight = 0;
                // GONE children (visibility 8) are not measured and add 0 to the total.
                if (childAt.getVisibility() != 8) {
                    childAt.measure(widthMeasureSpec, childHeightSpec);
                    measuredHeight = childAt.getMeasuredHeight();
                }
                totalHeight += measuredHeight;
            }
        }
        return totalHeight;
    }

    @Override // android.view.ViewGroup
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int childCount = getChildCount();
        int childTop = 0;
        for (int i = 0; i < childCount; i++) {
            View childAt = getChildAt(i);
            if (childAt.getVisibility() != 8) {
                int childBottom = childAt.getMeasuredHeight() + childTop;
                // Positions are relative to this view, so each child spans right - left; GONE
                // children take no vertical space.
                childAt.layout(0, childTop, right - left, childBottom);
                childTop = childBottom;
            }
        }
    }

    @Override // android.view.View
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int selectedHeight;
        int height = View.MeasureSpec.getSize(heightMeasureSpec);
        int itemCount = getMenu().l().size();
        if (itemCount <= 1 || !e_2.f(getLabelVisibilityMode(), itemCount)) {
            height = measureOtherChildren(widthMeasureSpec, height, itemCount, null);
        } else {
            // The selected child is measured alone against the full height. Its height is then
            // taken out of the remaining height and the item count, and measureOtherChildren gives
            // that same height to the rest. If there is no child at that position, selectedHeight
            // stays 0 and every item gets an equal share.
            View childAt = getChildAt(getSelectedItemPosition());
            if (childAt != null) {
                int maxHeight = height / Math.max(1, itemCount);
                int itemHeight = this.itemMinimumHeight;
                if (itemHeight == -1) {
                    itemHeight = View.MeasureSpec.getSize(widthMeasureSpec);
                }
                if (childAt.getVisibility() != 8) {
                    childAt.measure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(Math.min(itemHeight, maxHeight), 0));
                    selectedHeight = childAt.getMeasuredHeight();
                } else {
                    selectedHeight = 0;
                }
                height -= selectedHeight;
                itemCount--;
            } else {
                selectedHeight = 0;
            }
            height = measureOtherChildren(widthMeasureSpec, height, itemCount, childAt) + selectedHeight;
        }
        // resolveSizeAndState reconciles the summed height with the parent's height spec; the
        // width always takes the spec's size.
        setMeasuredDimension(View.MeasureSpec.getSize(widthMeasureSpec), resolveSizeAndState(height, heightMeasureSpec, 0));
    }
}
