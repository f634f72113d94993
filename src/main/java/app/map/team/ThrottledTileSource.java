/*
 * Tile source that builds tile URLs from a template and throttles repeated requests for the same
 * URL. getTileURLString fills in the zoom, x and y placeholders and appends optional query
 * parameters. Then, holding the map fragment's throttle lock, it prunes expired request windows
 * and counts this URL. The windows live per URL hash in a map owned by the fragment, and the
 * fragment also sets the limit and the window length. Once a URL exceeds the allowed count within
 * its window, an empty string is returned in place of the URL until that window expires.
 */
package app.map.team;

import android.os.SystemClock;

import app.logging.AppLogger;

import com.calvivan.xopoz.ui.map.MapFragment;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;

import org.osmdroid.tileprovider.tilesource.XYTileSource;
import org.osmdroid.util.MapTileIndex;

public final class ThrottledTileSource extends XYTileSource {
    public final MapFragment mapFragment;
    /**
     * Extra query string appended to every URL, or null for none.
     */
    public final String queryParams;

    /**
     * Arguments pass to XYTileSource as name, zoom range, tile size i, file ending str2 and base
     * URLs; str3 becomes queryParams.
     */
    public ThrottledTileSource(String str, int minZoom, int maxZoom, String str2, String str3, MapFragment mapFragment, int i, String[] baseUrls) {
        super(str, minZoom, maxZoom, i, str2, baseUrls);
        this.queryParams = str3;
        this.mapFragment = mapFragment;
    }

    @Override
    public final String getTileURLString(long j) {
        boolean blocked = true;
        String baseUrl = getBaseUrl();
        // Placeholders are replaced literally: a template ending /{z}/{x}/{y}.png with zoom 5, x
        // 10 and y 12 ends /5/10/12.png.
        String replace = StringsKt.replace(StringsKt.replace(StringsKt.replace(baseUrl, "{z}", String.valueOf(MapTileIndex.getZoom(j)), false), "{x}", String.valueOf(MapTileIndex.getX(j)), false), "{y}", String.valueOf(MapTileIndex.getY(j)), false);
        String str = this.queryParams;
        if (str != null) {
            // Joins with & when the URL already has a query, so a.png?k=1 plus s=2 gives
            // a.png?k=1&s=2; otherwise it joins with ?.
            replace = replace + (StringsKt.contains(replace, "?", false) ? "&" : "?") + str;
        }
        MapFragment mapFragment = this.mapFragment;
        MapFragment.Companion.getClass();
        // Drop request counters whose window has expired
        long cutoff = SystemClock.elapsedRealtime() - mapFragment.refreshIntervalMs;
        synchronized (mapFragment.tileThrottleLock) {
            Iterator iterator = mapFragment.tileRequestCounts.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                if (((TileRequestWindow) entry.getValue()).windowStart < cutoff) {
                    iterator.remove();
                }
            }
        }
        MapFragment mapFragment2 = this.mapFragment;
        mapFragment2.getClass();
        // Counters are keyed by the hash code of the finished URL, not by the string itself.
        int hashCode = replace.hashCode();
        long elapsedRealtime = SystemClock.elapsedRealtime();
        // Block a tile URL once it is requested more often than allowed within one window
        synchronized (mapFragment2.tileThrottleLock) {
            TileRequestWindow counter = (TileRequestWindow) mapFragment2.tileRequestCounts.get(hashCode);
            // A counter still inside its window is incremented. A missing or expired counter is
            // replaced by a new one starting at 1, and such a request is never blocked.
            if (counter != null && elapsedRealtime - counter.windowStart <= mapFragment2.refreshIntervalMs) {
                int count = counter.count + 1;
                counter.count = count;
                int limit = mapFragment2.maxTileRequestsPerWindow;
                if (count > limit) {
                    // Warns only on the first blocked request: with a limit of 3, the fourth
                    // request logs and later ones stay silent.
                    if (count == limit + 1) {
                        AppLogger.logger.warn("[TILE-THROTTLE] blocking tile (>" + limit + " in <1min): " + replace);
                    }
                } else {
                    blocked = false;
                }
            } else {
                Integer key = hashCode;
                HashMap tileRequestCounts = mapFragment2.tileRequestCounts;
                TileRequestWindow newCounter = new TileRequestWindow();
                newCounter.count = 1;
                newCounter.windowStart = elapsedRealtime;
                tileRequestCounts.put(key, newCounter);
                blocked = false;
            }
        }
        return blocked ? "" : replace;
    }
}
