/*
 * Check box that can tint its button with a colour state list built from three theme colours. The
 * list is built on first use and cached per instance; the flag that turns it on is checked again
 * when the view is attached. Turning the flag off removes the button tint.
 */
package material;

import compat.ButtonTints;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import widget.BaseCheckBox;

import util.HeaderUtils;

public final class MaterialCheckBox extends BaseCheckBox {
   /**
    * Four state rows; row i gets colors[i] in the tint list below, so the order of the rows and
    * the order of the colours must match.
    */
   public static final int[][] enabledCheckedStates = new int[][]{
      {16842910, 16842912}, {16842910, -16842912}, {-16842910, 16842912}, {-16842910, -16842912}
   };
   public ColorStateList tintList;
   public boolean useMaterialThemeColors;

   private ColorStateList getMaterialThemeColorsTintList() {
      
      // Built only once per instance: later calls return the cached list without reading the theme
      // again.
      if (this.tintList == null) {
         int[] colors = new int[enabledCheckedStates.length];
         int colorControlActivated = HeaderUtils.getThemeColor(this, 2130903292);
         int colorOnSurface = HeaderUtils.getThemeColor(this, 2130903311);
         int colorSurface = HeaderUtils.getThemeColor(this, 2130903333);
         // Each entry blends the surface colour with a theme colour at a fixed ratio: 1.0 for the
         // first row, 0.54 for the second and 0.38 for the last two.
         colors[0] = HeaderUtils.blendColors(colorSurface, colorControlActivated, 1.0F);
         colors[1] = HeaderUtils.blendColors(colorSurface, colorOnSurface, 0.54F);
         colors[2] = HeaderUtils.blendColors(colorSurface, colorOnSurface, 0.38F);
         colors[3] = HeaderUtils.blendColors(colorSurface, colorOnSurface, 0.38F);
         this.tintList = new ColorStateList(enabledCheckedStates, colors);
      }

      return this.tintList;
   }

   @Override
   public final void onAttachedToWindow() {
      super.onAttachedToWindow();
      // Reapplies the theme tint when the flag is on but the button has no tint list; a tint
      // already set is kept.
      if (this.useMaterialThemeColors && ButtonTints.getButtonTintList(this) == null) {
         this.setUseMaterialThemeColors(true);
      }

   }

   public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
      this.useMaterialThemeColors = useMaterialThemeColors;
      if (useMaterialThemeColors) {
         ButtonTints.setButtonTintList(this, this.getMaterialThemeColorsTintList());
      } else {
         // Clearing the flag sets the tint to null and does not restore any earlier tint.
         ButtonTints.setButtonTintList(this, null);
      }
   }

   public MaterialCheckBox(Context context, AttributeSet attrs) {
      super(context, attrs);
   }
}
