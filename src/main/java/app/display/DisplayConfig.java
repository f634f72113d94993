/*
 * Captures, once at construction, one flag and three integers read from the Context by resource
 * id, plus the display density, into final fields. A later change to the context is not picked up,
 * so a new instance is needed to see it.
 */
package app.display;

import android.content.Context;

import app.ui.HeaderUtils;

import io.ktor.utils.io.o_2;

public final class DisplayConfig {
    public static final int SCALE_CONSTANT;
    public final boolean useCompactLayout;
    public final int itemPadding;
    public final int itemSpacing;
    public final int iconSize;
    public final float density;

    static {
        // Math.round of 5.1000000000000005 gives the long 5, which is narrowed to the int 5.
        SCALE_CONSTANT = (int)Math.round(5.1000000000000005);
    }

    public DisplayConfig(final Context context) {
        super();
        final boolean compactLayout = o_2.q(context, 2130903464, false);
        final int padding = HeaderUtils.resolveInt(context, 2130903463, 0);
        final int spacing = HeaderUtils.resolveInt(context, 2130903462, 0);
        final int icon = HeaderUtils.resolveInt(context, 2130903333, 0);
        final float density = context.getResources().getDisplayMetrics().density;
        this.useCompactLayout = compactLayout;
        this.itemPadding = padding;
        this.itemSpacing = spacing;
        this.iconSize = icon;
        this.density = density;
    }
}
