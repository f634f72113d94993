/*
 * Forwards a CoordinatorLayout's styleable attribute data to View.saveAttributeDataForStyleable,
 * with a fixed default style attribute and 0 as the default style resource.
 */
package app.ui.snackbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

public abstract class SnackbarAttributes {
    public static void applyStyleableAttributes(CoordinatorLayout layout, Context context, int[] styleable, AttributeSet attrs, TypedArray typedArray) {
        layout.saveAttributeDataForStyleable(context, styleable, attrs, typedArray, 2130903375, 0);
    }
}
