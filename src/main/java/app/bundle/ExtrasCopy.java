package app.bundle;

public final class ExtrasCopy extends ExtrasBase {
    // The argument is ignored; the copy starts from the default extras.
    public ExtrasCopy(final int flags) {
        this(DefaultExtras.INSTANCE);
    }

    /**
     * Starts with every entry of initialExtras; the values are shared, not cloned.
     */
    public ExtrasCopy(final ExtrasBase initialExtras) {
        super();
        this.map.putAll(initialExtras.map);
    }
}
