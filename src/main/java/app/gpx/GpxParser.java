/*
 * Reads a GPX document from an XmlPullParser in one forward pass: trkseg elements become
 * GpxSegment lists of GpxRawPoint, wpt elements become GpxWaypoint, and the first non-blank name
 * outside them becomes the title. parse drives the pass and hands the parser, sitting on a start
 * tag, to readTrkpt or readWpt, and each of these consumes events up to its element's closing tag.
 * Points with a bad lat or lon are dropped rather than failing the import. Errors raised in parse
 * itself, and a document that ends inside an element, reach the caller.
 */
package app.gpx;

import app.logging.AppLogger;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class GpxParser {

    /**
     * Tried in list order for each time text, and the first format that parses wins; every call
     * shares the same instances.
     */
    public static final List<SimpleDateFormat> timeFormats;

    /**
     * Needs the parser on a trkpt start tag and returns null, without advancing, when lat or lon
     * is absent or not a number; otherwise it reads up to the matching end tag.
     */
    private static final GpxRawPoint readTrkpt(final XmlPullParser parser) {
        try {
            final String latText = parser.getAttributeValue(null, "lat");
            if (latText == null) {
                return null;
            }
            final Double latVal = StringsKt.toDoubleOrNull(latText);
            if (latVal == null) {
                return null;
            }
            final double lat = latVal.doubleValue();

            final String lonText = parser.getAttributeValue(null, "lon");
            if (lonText == null) {
                return null;
            }
            final Double lonVal = StringsKt.toDoubleOrNull(lonText);
            if (lonVal == null) {
                return null;
            }
            final double lon = lonVal.doubleValue();

            // Both stay null when the point has no ele or time child, and a later ele or time
            // child overwrites an earlier one.
            Double altitude = null;
            Long originalTimeMs = null;

            // Event 3 is END_TAG, 2 is START_TAG and 1 END_DOCUMENT. Stopping on the closing trkpt tag skips
            // child elements other than ele and time, at any depth.
            for (int event = parser.next(); event != 1 && (event != 3 || !Intrinsics.areEqual(parser.getName(), "trkpt")); event = parser.next()) {
                if (event != 2) continue;
                final String name = parser.getName();
                if (Intrinsics.areEqual(name, "ele")) {
                    final String text = parser.nextText();
                    // Non-numeric elevation text gives null rather than an error, so the point is
                    // still kept.
                    altitude = StringsKt.toDoubleOrNull(StringsKt.trim((CharSequence) text).toString());
                    continue;
                }
                if (Intrinsics.areEqual(name, "time")) {
                    // The text is trimmed and its fraction normalised first; for example ss.5Z
                    // becomes ss.500Z before matching.
                    final String timeText = toMillisFraction(StringsKt.trim((CharSequence) parser.nextText()).toString());
                    try {
                        Iterator<SimpleDateFormat> it = timeFormats.iterator();
                        // Reset for each time element, so a later time that fails to parse leaves
                        // null rather than the earlier value.
                        originalTimeMs = null;
                        while (it.hasNext()) {
                            try {
                                Date date = it.next().parse(timeText);
                                originalTimeMs = date != null ? date.getTime() : null;
                                // SimpleDateFormat.parse throws on a mismatch, so only a
                                // successful format ends the search; if none match, the value
                                // stays null.
                                if (originalTimeMs != null) break;
                            } catch (final Exception e) {
                                // try next format
                            }
                        }
                    } catch (final Exception e) {
                        AppLogger.logger.warn("GpxParser: could not parse time '" + timeText + "'");
                        originalTimeMs = null;
                    }
                }
            }
            return new GpxRawPoint(lat, lon, altitude, originalTimeMs);
        } catch (final Exception e) {
            // Any error inside the point is logged and the point is dropped, and the parser is
            // left wherever the error occurred.
            AppLogger.logger.error("GpxParser.readTrkpt() error", new Object[0], e);
            return null;
        }
    }

    /**
     * Same contract as readTrkpt for wpt elements: null without advancing on a bad lat or lon, and
     * otherwise the parser ends on the closing wpt tag.
     */
    private static final GpxWaypoint readWpt(final XmlPullParser parser) {
        try {
            final String latText = parser.getAttributeValue(null, "lat");
            if (latText == null) {
                return null;
            }
            final Double latVal = StringsKt.toDoubleOrNull(latText);
            if (latVal == null) {
                return null;
            }
            final double lat = latVal.doubleValue();

            final String lonText = parser.getAttributeValue(null, "lon");
            if (lonText == null) {
                return null;
            }
            final Double lonVal = StringsKt.toDoubleOrNull(lonText);
            if (lonVal == null) {
                return null;
            }
            final double lon = lonVal.doubleValue();

            String wptName = null;
            String wptDesc = null;
            for (int event = parser.next(); event != 1 && (event != 3 || !Intrinsics.areEqual(parser.getName(), "wpt")); event = parser.next()) {
                if (event != 2) continue;
                final String tag = parser.getName();
                if (Intrinsics.areEqual(tag, "name")) {
                    final String nameRaw = parser.nextText();
                    // Blank or whitespace-only text becomes null, and a later name or desc child
                    // replaces an earlier one.
                    final String nameStr = StringsKt.trim((CharSequence) nameRaw).toString().length() > 0 ? StringsKt.trim((CharSequence) nameRaw).toString() : null;
                    wptName = nameStr;
                } else if (Intrinsics.areEqual(tag, "desc")) {
                    final String descRaw = parser.nextText();
                    final String descStr = StringsKt.trim((CharSequence) descRaw).toString().length() > 0 ? StringsKt.trim((CharSequence) descRaw).toString() : null;
                    wptDesc = descStr;
                }
            }

            return new GpxWaypoint(lat, lon, wptName, wptDesc);
        } catch (final Exception e) {
            AppLogger.logger.error("GpxParser.readWpt() error", new Object[0], e);
            return null;
        }
    }

    /**
     * Starts from the parser's current event; fallbackName is used only when no non-blank name is
     * found, and checked parser exceptions escape undeclared through sneakyThrow.
     */
    public static GpxParseResult parse(final XmlPullParser parser, final String fallbackName) {
        try {
            final ArrayList<GpxSegment> segments = new ArrayList<GpxSegment>();
            final ArrayList<GpxWaypoint> waypoints = new ArrayList<GpxWaypoint>();
            String trackName = "";
            int event = parser.getEventType();

            while (event != 1) {
                if (event == 2) {
                    final String tag = parser.getName();
                    if (tag != null) {
                        // Each case is the String.hashCode of its tag, and the equals check inside
                        // the case guards against other tags with the same hash.
                        switch (tag.hashCode()) {
                            case -865403000: // "trkseg"
                                if (!tag.equals("trkseg")) break;
                                final ArrayList<GpxRawPoint> trackPoints = new ArrayList<GpxRawPoint>();
                                int innerEvent = parser.next();
                                // Scans up to the closing trkseg tag, reading trkpt elements at
                                // any depth and passing over everything else.
                                while (innerEvent != 1 && (innerEvent != 3 || !Intrinsics.areEqual(parser.getName(), "trkseg"))) {
                                    if (innerEvent == 2 && Intrinsics.areEqual(parser.getName(), "trkpt")) {
                                        final GpxRawPoint raw = readTrkpt(parser);
                                        if (raw != null) trackPoints.add(raw);
                                    }
                                    innerEvent = parser.next();
                                }
                                // Added even when no point was valid, so an empty trkseg yields a
                                // segment with zero points.
                                segments.add(new GpxSegment(trackPoints));
                                break;
                            case 117947: // "wpt"
                                if (!tag.equals("wpt")) break;
                                final GpxWaypoint waypoint = readWpt(parser);
                                if (waypoint != null) waypoints.add(waypoint);
                                else if (parser.getEventType() == 2 && Intrinsics.areEqual(parser.getName(), "wpt")) {
                                    // readWpt returned early on bad coordinates, so the waypoint's
                                    // children are skipped here; otherwise a name inside it could
                                    // become the title.
                                    for (int skip = parser.next(); skip != 1 && (skip != 3 || !Intrinsics.areEqual(parser.getName(), "wpt")); skip = parser.next()) {
                                    }
                                }
                                break;
                            case 3373707: // "name"
                                if (!tag.equals("name")) break;
                                // Once a title is set, nextText is not called, so this name's text
                                // and end tag pass through the outer loop as ordinary events.
                                if (trackName.length() != 0) break;
                                final String nameText = parser.nextText();
                                trackName = StringsKt.trim((CharSequence) nameText).toString();
                                break;
                        }
                        // A file that ends inside a segment or waypoint (no closing tags) is malformed.
                        if (parser.getEventType() == 1) throw new XmlPullParserException("GPX ends inside <" + tag + ">");
                    }
                }
                // For trkseg and a read wpt, the parser sits on the element's end tag, so this
                // step moves past the whole element.
                event = parser.next();
            }

            final String title = trackName.length() > 0 ? trackName : fallbackName;
            return new GpxParseResult(title, segments, waypoints);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Pads or cuts the fractional seconds to exactly three digits so SSS reads milliseconds
    private static String toMillisFraction(final String text) {
        // Only the first dot followed by digits is changed, and text without one is returned as
        // is; .123456 becomes .123, .5 becomes .500 and .12 becomes .120.
        final Matcher m = Pattern.compile("\\.(\\d+)").matcher(text);
        if (!m.find()) return text;
        final String digits = (m.group(1) + "00").substring(0, 3);
        return text.substring(0, m.start(1)) + digits + text.substring(m.end(1));
    }

    // Rethrows checked parser exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        // T erases to Throwable, so the unchecked cast lets the original throwable pass unchanged;
        // callers write throw sneakyThrow(...) only so the compiler sees that branch end.
        throw (T) thrown;
    }

    static {
        // Formats with a literal Z need an explicit UTC zone, because the Z is matched as plain
        // text; the XXX formats read the offset from the text instead.
        SimpleDateFormat[] arr = new SimpleDateFormat[4];
        Locale locale = Locale.US;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", locale);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        arr[0] = simpleDateFormat;
        SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", locale);
        simpleDateFormat2.setTimeZone(TimeZone.getTimeZone("UTC"));
        arr[1] = simpleDateFormat2;
        arr[2] = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US);
        arr[3] = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", Locale.US);
        timeFormats = CollectionsKt.listOf(arr);
    }
}
