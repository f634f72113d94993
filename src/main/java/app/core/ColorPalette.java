/*
 * Builds, once at class load, a list holding each available color's hex string, and picks a
 * default hex: the hex of the color found by "#FF073A", or else the first entry in that list.
 */
package app.core;


import com.calvivan.xopoz.model.ColorAvailable;
import com.calvivan.xopoz.model.Colors;

import java.util.ArrayList;

public abstract class ColorPalette {
    public static final ArrayList hexColors;
    public static final String defaultHex;

    static {
        Iterable availableColors = Colors.INSTANCE.getAVAILABLE_COLORS();
        ArrayList list = new ArrayList<>(kotlin.collections.CollectionsKt.collectionSizeOrDefault(availableColors, 10));
        for (ColorAvailable color : (Iterable<ColorAvailable>) availableColors) {
            list.add(color.getHexValue());
        }
        hexColors = list;
        ColorAvailable colorByHex = Colors.INSTANCE.getColorByHex("#FF073A");
        String hexValue;
        // falls back to the first available color
        if (colorByHex == null || (hexValue = colorByHex.getHexValue()) == null) {
            // Kotlin's first throws NoSuchElementException when no colors are available.
            hexValue = (String) kotlin.collections.CollectionsKt.first(hexColors);
        }
        defaultHex = hexValue;
    }
}
