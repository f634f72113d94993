/*
 * Checks GpxParser against inline GPX text: which tracks, segments, points and waypoints survive
 * bad values, how each ISO time form becomes epoch milliseconds, and that broken XML throws.
 */
package app.gpx

import org.robolectric.annotation.Config
import android.app.Application
import android.util.Xml
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class) // the layers alone, without the app's start
class GpxParserTest {

    // the parser set up as GpxImportService sets it up
    private fun parse(gpx: String, fallback: String = "file"): GpxParseResult {
        val parser = Xml.newPullParser()
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false)
        // A null encoding lets the pull parser pick the encoding itself.
        parser.setInput(gpx.byteInputStream(), null)
        return GpxParser.parse(parser, fallback)
    }

    @Test
    fun readsTracksSegmentsAndWaypoints() {
        val result = parse(
            """<?xml version="1.0"?><gpx><metadata><name> </name></metadata>
            <wpt lon="10.25"><name>Spring</name></wpt>
            <wpt lat="60.5" lon="10.25"><name> Hut </name><desc>  </desc></wpt>
            <trk><name> Morning walk </name><name>Second</name>
              <trkseg>
                <trkpt lat="59.9" lon="10.7"><ele>12.5</ele><extensions><time>bogus</time></extensions></trkpt>
                <trkpt lat="x" lon="10.7"/><trkpt lon="10.7"/>
                <trkpt lat="59.91" lon="10.71"><ele>high</ele></trkpt>
              </trkseg>
              <trkseg><trkpt lat="oops" lon="1"/></trkseg>
            </trk><wpt lat="1" lon="bad"/></gpx>"""
        )
        // Only the first trk name counts, trimmed. The blank metadata name does not become the
        // track name.
        assertEquals("Morning walk", result.trackName)
        assertEquals(2, result.segments.size)
        // unreadable points are dropped one by one; a segment with none left stays, empty
        assertEquals(
            listOf(GpxRawPoint(59.9, 10.7, 12.5, null), GpxRawPoint(59.91, 10.71, null, null)),
            result.segments[0].points
        )
        // The second segment's only point has an unreadable latitude.
        assertTrue(result.segments[1].points.isEmpty())
        // The waypoint without lat and the one with lon "bad" are dropped. " Hut " is trimmed and
        // the blank desc becomes null.
        assertEquals(listOf(GpxWaypoint(60.5, 10.25, "Hut", null)), result.waypoints)
    }

    @Test
    fun readsEachTimeFormatAndFallsBackToTheFileName() {
        // An offset is applied, so 12:00+02:00 equals 10:00Z. Fractions are milliseconds: .5 gives
        // 500, .250 gives 250, and .123456 is cut to 123. A non-ISO text gives null rather than an
        // error.
        val times = listOf(
            "2024-05-01T10:00:00Z" to 1714557600000L,
            "2024-05-01T10:00:00.250Z" to 1714557600250L,
            "2024-05-01T12:00:00+02:00" to 1714557600000L,
            "2024-05-01T12:00:00.500+02:00" to 1714557600500L,
            "2024-05-01T10:00:00.5Z" to 1714557600500L,
            "2024-05-01T12:00:00.123456+02:00" to 1714557600123L,
            "1 May 2024" to null
        )
        // Each time is padded with spaces, so the parser must trim before reading it.
        val points = times.joinToString("") { """<trkpt lat="1" lon="2"><time> ${it.first} </time></trkpt>""" }
        val result = parse("<gpx><trk><trkseg>$points</trkseg></trk></gpx>", fallback = "walk")
        // With no trk name, the fallback passed to parse becomes the track name.
        assertEquals("walk", result.trackName)
        assertEquals(times.map { it.second }, result.segments.single().points.map { it.originalTimeMs })
        // A point without ele gets a null altitude.
        assertNull(result.segments.single().points[0].altitude)
    }

    /**
     * The trkpt is never closed, so the document is malformed. The exception leaves
     * GpxParser.parse instead of a partial result.
     */
    @Test(expected = XmlPullParserException::class)
    fun malformedFileThrows() {
        parse("<gpx><trk><trkseg><trkpt lat=\"1\" lon=\"2\"></trkseg></gpx>")
    }
}
