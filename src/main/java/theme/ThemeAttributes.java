/*
 * Holds one public static array of twelve attribute ids; the abstract class has no other members.
 */
package theme;

public abstract class ThemeAttributes {
    public static final int[] attrs = {
            16842948, 16842987, 16842993, 2130903518,
            2130903519, 2130903520,
            2130903521, 2130903522,
            2130903676, 2130903990,
            2130904049, 2130904064};
}
