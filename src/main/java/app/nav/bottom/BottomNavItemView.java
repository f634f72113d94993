package app.nav.bottom;

import android.content.Context;
import android.view.View;

import com.calvivan.xopoz.R;

import g1.c_2;

/**
 * A navigation item view that, when its height is unconstrained, is at least as tall as the height
 * spec's size.
 */
public final class BottomNavItemView extends c_2 {
    public BottomNavItemView(Context context) {
        super(context);
    }

    @Override // g1.c_2
    public final int getItemLayoutResId() {
        return R.layout.nav_bottom_item;
    }

    @Override // g1.c_2
    public final int getItemDefaultMarginResId() {
        return R.dimen.mtrl_bottomnav_item_margin;
    }

    @Override // android.view.View
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Mode 0 is MeasureSpec.UNSPECIFIED, so the parent sets no limit and the spec's size is
        // used as a minimum height. The measured width and its state flags stay as super set them.
        if (View.MeasureSpec.getMode(heightMeasureSpec) == 0) {
            setMeasuredDimension(getMeasuredWidthAndState(), Math.max(getMeasuredHeight(), View.MeasureSpec.getSize(heightMeasureSpec)));
        }
    }
}
