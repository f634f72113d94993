/*
 * Integer arrays of attribute IDs, grouped as styleable sets for action bar, style, dialog, switch
 * and theme attributes. An attribute's position in its array is the index its readers use, so the
 * order matters.
 */
package app.attrs;

/* Styleable attribute ID arrays. */
public abstract class ThemeAttrs {
  public static final int[] actionBarAttrs =
      {16842960, 2130903424, 2130903478, 2130903489, 2130903672, 2130903951, 2130903952, 2130903953, 2130903954, 2130903955, 2130903989};
  public static final int[] styleAttrs = {16842755, 16843245, 2130903101, 2130903907};
  public static final int[] dialogAttrs = {16844014, 2130903042, 2130903838, 2130904284};
  public static final int[] switchAttrs = {2130904066};
  public static final int[] themeAttrs = {16842753, 16842960, 2130903995};
}
