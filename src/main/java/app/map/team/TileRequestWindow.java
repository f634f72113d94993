package app.map.team;

/**
 * One tile URL's request counter in ThrottledTileSource: how many requests since windowStart
 * (elapsedRealtime ms).
 */
public final class TileRequestWindow {
    public int count;
    public long windowStart;
}
