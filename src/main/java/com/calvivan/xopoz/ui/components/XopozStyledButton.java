/*
 * Applies default button styling at construction time, while respecting what the layout already
 * sets. Corner radius, font, centered gravity and disabled all-caps are always applied. Background
 * tint, text size, text color and padding are applied only when the layout's attributes leave them
 * unset.
 */
package com.calvivan.xopoz.ui.components;

import app.common.FontLoader;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.button.MaterialButton;

public final class XopozStyledButton extends MaterialButton {
    public XopozStyledButton(Context context, AttributeSet attributeSet) {
        // Passes mask 4, which leaves bit 2 clear, so the layout attributes are kept.
        this(context, attributeSet, 4);
    }

    public XopozStyledButton(Context context, AttributeSet attributeSet, int mask) {
        // When bit 2 of mask is set, the attribute set is dropped both for the superclass and for
        // the scan below, so every default then applies.
        super(context, (mask & 2) != 0 ? null : attributeSet, 0);
        int hasPadding;
        int hasBackground;
        int hasTextSize;
        int hasTextColor;
        int hasBackgroundTint;
        AttributeSet attrs = (mask & 2) != 0 ? null : attributeSet;
        // Remember which styling attributes the layout already sets, so the defaults don't override them.
        if (attrs != null) {
            int attributeCount = attrs.getAttributeCount();
            int index = 0;
            hasPadding = 0;
            hasBackground = 0;
            hasTextSize = 0;
            hasTextColor = 0;
            hasBackgroundTint = 0;
            // Attributes are matched by local name only. Any one of the five padding names counts
            // as padding being set, so the default 12dp padding is then skipped on all sides.
            while (index < attributeCount) {
                String attributeName = attrs.getAttributeName(index);
                if (attributeName != null) {
                    switch (attributeName) {
                        case "paddingLeft":
                        case "padding":
                        case "paddingTop":
                        case "paddingBottom":
                        case "paddingRight":
                            hasPadding = 1;
                            break;
                        case "textColor":
                            hasTextColor = 1;
                            break;
                        case "backgroundTint":
                            hasBackgroundTint = 1;
                            break;
                        case "background":
                            hasBackground = 1;
                            break;
                        case "textSize":
                            hasTextSize = 1;
                            break;
                        default:
                            break;
                    }
                }
                index++;
            }
        } else {
            hasPadding = 0;
            hasBackground = 0;
            hasTextSize = 0;
            hasTextColor = 0;
            hasBackgroundTint = 0;
        }
        // 10dp is converted to pixels by screen density and truncated, e.g. 10 × 2.75 = 27.5
        // becomes 27. If the resources can't be read, 10 px is used.
        float cornerRadiusDp = 10;
        int cornerRadius = 10;
        try {
            cornerRadius = (int) (cornerRadiusDp * getContext().getResources().getDisplayMetrics().density);
        } catch (Exception ignored) {
        }
        setCornerRadius(cornerRadius);
        // An explicit background clears the tint so it shows unaltered. An explicit backgroundTint
        // is left alone. Otherwise the primary blue tint is applied.
        if (hasBackground != 0) {
            setBackgroundTintList(null);
        } else if (hasBackgroundTint == 0) {
            setBackgroundTintList(getContext().getColorStateList(com.calvivan.xopoz.R.color.primary_blue));
        }
        if (hasTextSize == 0) {
            setTextSize(16.0f);
        }
        setAllCaps(false);
        if (hasTextColor == 0) {
            setTextColor(getContext().getColor(android.R.color.white));
        }
        setTypeface(FontLoader.getFont(getContext(), com.calvivan.xopoz.R.font.lexend_medium));
        setGravity(17);
        if (hasPadding == 0) {
            // Uses the same density conversion as the corner radius: 12dp becomes 36 px at density
            // 3, with 12 px as the fallback on failure.
            int padding = 12;
            float paddingDp = 12;
            try {
                padding = (int) (paddingDp * getContext().getResources().getDisplayMetrics().density);
            } catch (Exception ignored) {
            }
            setPadding(padding, padding, padding, padding);
        }
    }
}
