/*
 * Holds a fixed, ordered list of eleven named hex colors and three lookups over it: by hex
 * (case-blind, null when absent), by position, and from hex to position. The position lookups
 * never fail, because an out-of-range index or an unknown hex both resolve to the first entry.
 * List order is therefore part of the contract, and reordering the entries changes what any stored
 * index means.
 */
package com.calvivan.xopoz.model;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

import java.util.Iterator;
import java.util.List;

public final class Colors {
    public static final Colors INSTANCE = new Colors();
    /**
     * The position in this list is the index that getColorByIndex and getColorIndex use, and the
     * first entry is the fallback for both.
     */
    public static final List<ColorAvailable> AVAILABLE_COLORS = CollectionsKt.listOf(
(new ColorAvailable[]{new ColorAvailable("Blue", "#00B7FF"), new ColorAvailable("Green", "#39FF14"), new ColorAvailable("Yellow", "#FFEA00"), new ColorAvailable("Red", "#FF073A"), new ColorAvailable("Purple", "#B100FF"), new ColorAvailable("Orange", "#FF6B00"), new ColorAvailable("Pink", "#FF10F0"), new ColorAvailable("Teal", "#00FFD0"), new ColorAvailable("Gray", "#7DF9FF"), new ColorAvailable("White", "#F0F8FF"), new ColorAvailable("Dark", "#2D0B40")}));

    private Colors() {
    }

    public final List<ColorAvailable> getAVAILABLE_COLORS() {
      return AVAILABLE_COLORS;
   }

    /**
     * Returns the first entry whose hex value passes the case-blind check against hexValue, or null
     * when none does. Unlike getColorIndex, there is no fallback.
     */
    public final ColorAvailable getColorByHex(String hexValue) {
        Iterator iterator = AVAILABLE_COLORS.iterator();

      Object found;
      while(true) {
         if (iterator.hasNext()) {
            Object element = iterator.next();
            ColorAvailable color = (ColorAvailable)element;
            // The match ignores case, so "#00b7ff" matches the first entry; if two entries shared
            // a hex value, the earlier one would win.
            if (!StringsKt.equals(color.getHexValue(), hexValue, true)) {
               continue;
            }

            found = element;
            break;
         }

         found = null;
         break;
      }

        return (ColorAvailable)found;
   }

    public final ColorAvailable getColorByIndex(int index) {
        Object color;
        // Both bounds are checked: with eleven entries, index 11 and index -1 both return entry 0.
        if (index >= 0 && index < AVAILABLE_COLORS.size()) {
            color = AVAILABLE_COLORS.get(index);
      } else {
            color = AVAILABLE_COLORS.get(0);
      }

        return (ColorAvailable)color;
   }

    // Unknown colors fall back to the first entry
    public static int getColorIndex(String hexValue) {
        Iterator iterator = AVAILABLE_COLORS.iterator();

      int index = 0;
      while(true) {
         if (iterator.hasNext()) {
            ColorAvailable color = (ColorAvailable)iterator.next();
            if (!StringsKt.equals(color.getHexValue(), hexValue, true)) {
               index++;
               continue;
            }

            break;
         }

         // The -1 marks a miss after the loop, and below it becomes null and then 0, so a miss
         // cannot be told apart from a match on entry 0: "#39ff14" gives 1 and "#123456" gives 0.
         index = -1;
         break;
      }

        Integer found = index;
        if (index < 0) {
            found = null;
      }

      Integer result = found;
      return result != null ? result : 0;
   }
}
