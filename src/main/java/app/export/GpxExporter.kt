package app.export

import I0.j_2
import I3.V_2
import I3.o0_2
import I3.r_2
import android.content.Context
import android.graphics.Rect
import android.net.Uri
import android.os.Handler
import android.view.View
import com.calvivan.xopoz.dto.TrackDto
import com.calvivan.xopoz.dto.TrackPointDto
import com.calvivan.xopoz.model.MainUser
import com.calvivan.xopoz.model.PozCore
import data.AppContainer
import data.LocationRepository
import k0.S_2
import java.io.OutputStream
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Date
import java.util.LinkedHashMap
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.KSerializer
import ordering.PointComparator

/**
 * Exports location history to GPX format
 */
@Suppress("UNCHECKED_CAST")
class GpxExporter : o0_2<Any?>, o0.f_2 {
    /**
     * The two untyped slots mean different things depending on which constructor ran. Each method
     * casts them to the types it expects, so a method called on an instance built by a different
     * constructor fails with a ClassCastException.
     */
    @JvmField
    var first: Any? = null

    @JvmField
    var second: Any? = null

    constructor(first: Any?, second: Any?) {
        this.first = first
        this.second = second
    }

    constructor(context: Context) {
        first = context
        second = AppContainer.getInstance().locationRepository
    }

    constructor(query: String, bindArgs: Array<Any?>?) {
        first = query
        second = bindArgs
    }

    // 4: two rects, 11: two empty lists, otherwise a lock guarding a token map
    constructor(kind: Int) {
        when (kind) {
            4 -> {
                first = Rect()
                second = Rect()
            }
            11 -> {
                first = Collections.EMPTY_LIST
                second = first
            }
            else -> {
                first = Any()
                second = LinkedHashMap<Any?, Any?>()
            }
        }
    }

    constructor(query: String) : this(query, null)

    constructor(compute: l3.l_2) {
        first = compute
        second = r_2()
    }

    constructor(callback: S_2) {
        first = callback
        // Flags start with an empty mask. Each check sets its own mask before calling a().
        val flags = N1.a_2()
        flags.b = 0
        second = flags
    }

    constructor()

    companion object {
        /**
         * Generate default filename for GPX export
         */
        @JvmStatic
        fun getGpxFileName(): String {
            return try {
                val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
                val date = dateFormat.format(Date())
                "xopoz_locations_$date.gpx"
            } catch (e: Exception) {
                // If formatting fails, the name falls back to epoch milliseconds, so a file name
                // is always returned.
                O3.c_2.a.c("Error generating GPX filename", arrayOf<Any>(), e)
                "xopoz_locations_${System.currentTimeMillis()}.gpx"
            }
        }

        @JvmStatic
        fun buildGpx(displayName: String, points: List<PozCore>): String {
            // The pattern writes a literal Z, so the formatter must be set to UTC or the stamp
            // would carry local time labelled as UTC.
            val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US).apply {
                timeZone = TimeZone.getTimeZone("UTC")
            }
            val now = dateFormat.format(Date())
            val currentUser = MainUser.getCurrentUser()

            val sb = StringBuilder()

            sb.append("""<?xml version="1.0" encoding="UTF-8"?>
""")
            sb.append("""<gpx version="1.1" creator="Xopoz" xmlns="http://www.topografix.com/GPX/1/1" """)
            sb.append("""xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance" """)
            sb.append("""xsi:schemaLocation="http://www.topografix.com/GPX/1/1 http://www.topografix.com/GPX/1/1/gpx.xsd">
""")

            // Metadata
            sb.append("""  <metadata>
""")
            sb.append("""    <name>Xopoz Location History</name>
""")
            sb.append("""    <desc>Location track exported from Xopoz app</desc>
""")
            sb.append("""    <author>
""")
            sb.append("""      <name>${escapeXml(currentUser.displayName.toString())}</name>""")
            sb.append("""
    </author>
""")
            sb.append("""    <time>$now</time>""")
            sb.append("""
    <keywords>xopoz,location,tracking</keywords>
  </metadata>
""")

            sb.append("""  <trk>
""")
            sb.append("""    <name>Xopoz Location History</name>
""")
            sb.append("""    <desc>User: ${escapeXml(displayName)}</desc>""")
            sb.append("""
    <trkseg>
""")

            // Track points are written in comparator order, not in the order the repository
            // returned them.
            points.sortedWith(PointComparator(12)).forEach { poz ->
                val timeStr = poz.timestamp.toIsoDateTime()
                sb.append("""      <trkpt lat="${poz.latitude}" lon="${poz.longitude}">""")
                sb.append('\n')
                sb.append("""        <time>$timeStr</time>""")
                sb.append('\n')
                // Accuracy is written only when positive, so zero or negative values produce a
                // point with no extensions element.
                if (poz.accuracy > 0) {
                    sb.append("""        <extensions>
""")
                    sb.append("""          <accuracy>${poz.accuracy}</accuracy>""")
                    sb.append("""
        </extensions>
""")
                }
                sb.append("""      </trkpt>
""")
            }

            sb.append("""    </trkseg>
  </trk>
</gpx>
""")

            return sb.toString()
        }

        @JvmStatic
        fun buildTrackGpx(dto: TrackDto, points: List<TrackPointDto>): String {
            val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US).apply {
                timeZone = TimeZone.getTimeZone("UTC")
            }
            val now = dateFormat.format(Date())
            val sortedPoints = points.sortedWith(PointComparator(13))

            val sb = StringBuilder()

            sb.append("""<?xml version="1.0" encoding="UTF-8"?>
""")
            sb.append("""<gpx version="1.1" creator="Xopoz" xmlns="http://www.topografix.com/GPX/1/1" """)
            sb.append("""xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance" """)
            sb.append("""xsi:schemaLocation="http://www.topografix.com/GPX/1/1 http://www.topografix.com/GPX/1/1/gpx.xsd">
""")

            sb.append("""  <metadata>
""")
            sb.append("""    <name>${escapeXml(dto.name)}</name>""")
            sb.append('\n')
            sb.append("""    <time>$now</time>""")
            sb.append("""
  </metadata>
""")

            sb.append("""  <trk>
""")
            sb.append("""    <name>${escapeXml(dto.name)}</name>""")
            sb.append("""
    <trkseg>
""")

            sortedPoints.forEach { pt ->
                sb.append("""      <trkpt lat="${pt.lat}" lon="${pt.lon}">""")
                sb.append('\n')

                // Elevation and time are optional per point. A null altitude, or a null or empty
                // gpxTime, simply omits that element.
                if (pt.altitude != null) {
                    sb.append("""        <ele>${pt.altitude}</ele>""")
                    sb.append('\n')
                }

                val gpxTime = pt.gpxTime
                if (!gpxTime.isNullOrEmpty()) {
                    sb.append("""        <time>${escapeXml(gpxTime)}</time>""")
                    sb.append('\n')
                }

                sb.append("""      </trkpt>
""")
            }

            sb.append("""    </trkseg>
  </trk>
</gpx>
""")

            return sb.toString()
        }

        @JvmStatic
        fun escapeXml(text: String): String {
            // The ampersand must be replaced first. Otherwise the entities added by the later
            // replacements would be escaped again, so "<" would become "&amp;lt;" instead of
            // "&lt;".
            return text
                .replace("&", "&amp;")
                .replace("<", "&lt;")
                .replace(">", "&gt;")
                .replace("\"", "&quot;")
                .replace("'", "&apos;")
        }
    }

    override fun a(statement: o0.e_2) {
        // Bind args are null when the single-argument query constructor was used.
        h0.c_2.d(statement, second as Array<Any?>?)
    }

    override fun b(kClass: r3.c_2<Any>): KSerializer<Any?>? {
        val reference = (second as r_2<*>).get(io.ktor.utils.io.o_2.h(kClass)) as V_2<*>
        val cached = reference.a.get()
        // A cached value is used when present; otherwise it is computed and stored through the
        // reference.
        return ((cached ?: reference.a(F0.b_2(this, 1, kClass))) as I3.j_2<Any?>).a
    }

    override fun c(): String {
        return first as String
    }

    fun contains(id: j_2): Boolean {
        // The map is read and written only while holding the lock object in first. That lock
        // exists only when the Int constructor received a kind other than 4 or 11.
        synchronized(first!!) {
            return (second as LinkedHashMap<Any?, Any?>).containsKey(id)
        }
    }

    /**
     * Export location history to GPX file
     * @param uri Target URI (file or content URI)
     * @return true if export successful, false otherwise
     */
    suspend fun exportGpx(
        uri: Uri,
        userName: String
    ): Boolean {
        return try {
            val repository = second as LocationRepository
            // Only the repository read is moved to the IO dispatcher. Building the XML and writing
            // it run on the caller's context.
            val locations = withContext(Dispatchers.IO) { repository.getAllLocations() }

            // With no stored locations, nothing is opened or written and the export reports false.
            if (locations.isEmpty()) {
                O3.c_2.a.h("No location history to export")
                return false
            }

            val gpxXml = buildGpx(userName, locations)

            val outputStream: OutputStream? = (first as Context).contentResolver.openOutputStream(uri)
            // use closes the stream even when the write throws. That exception then falls through
            // to the catch below and yields false.
            outputStream?.use { stream ->
                stream.write(gpxXml.toByteArray(Charsets.UTF_8))
                stream.flush()
            }

            O3.c_2.a.d("Successfully exported ${locations.size} locations to GPX")
            true
        } catch (e: Exception) {
            O3.c_2.a.c("Failed to export GPX file", arrayOf<Any>(), e)
            false
        }
    }

    fun findViewWithinBounds(fromIndex: Int, toIndex: Int, preferredFlags: Int, acceptableFlags: Int): View? {
        val callback = first as S_2
        val parentStart = callback.d()
        val parentEnd = callback.c()
        val step = if (toIndex > fromIndex) 1 else -1
        var acceptable: View? = null
        var index = fromIndex
        // Walks from fromIndex towards toIndex, excluding toIndex. Equal indices return null
        // without checking any view.
        while (index != toIndex) {
            val child = when (callback.a) {
                0 -> callback.b.u(index)
                else -> callback.b.u(index)
            }
            val childStart = callback.b(child)
            val childEnd = callback.a(child)
            // The same flags object is reused for every check and keeps the last bounds and mask
            // written to it.
            val flags = second as N1.a_2
            flags.c = parentStart
            flags.d = parentEnd
            flags.e = childStart
            flags.f = childEnd
            // A zero flag set skips that check. A preferred match returns at once, while an
            // acceptable match is remembered and overwritten, so the last acceptable view in scan
            // order wins.
            if (preferredFlags != 0) {
                flags.b = preferredFlags
                if (flags.a()) {
                    return child
                }
            }
            if (acceptableFlags != 0) {
                flags.b = acceptableFlags
                if (flags.a()) {
                    acceptable = child
                }
            }
            index += step
        }
        return acceptable
    }

    fun isViewWithinBounds(view: View): Boolean {
        val callback = first as S_2
        val parentStart = callback.d()
        val parentEnd = callback.c()
        val childStart = callback.b(view)
        val childEnd = callback.a(view)
        val flags = second as N1.a_2
        flags.c = parentStart
        flags.d = parentEnd
        flags.e = childStart
        flags.f = childEnd
        // view must lie fully inside the parent bounds
        flags.b = 24579
        return flags.a()
    }

    fun postResult(result: J.g) {
        val resultCode = result.b
        val handler = second as Handler
        val callback = first as A0.c_2
        // A zero code posts the payload in result.a; any other code posts only the code.
        if (resultCode == 0) {
            handler.post(A.g(callback, 7, result.a))
            return
        }
        handler.post(H0.c_2(resultCode, 1, callback))
    }

    fun remove(id: j_2): A0.o_2? {
        synchronized(first!!) {
            return (second as LinkedHashMap<Any?, Any?>).remove(id) as A0.o_2?
        }
    }

    fun removeByWorkSpecId(workSpecId: String): List<A0.o_2> {
        synchronized(first!!) {
            val tokens = second as LinkedHashMap<Any?, Any?>
            val matching = LinkedHashMap<Any?, Any?>()
            // Matches are collected into a separate map first and removed afterwards, because
            // removing from tokens while iterating it would throw ConcurrentModificationException.
            for ((key, value) in tokens) {
                if ((key as j_2).a == workSpecId) {
                    matching[key] = value
                }
            }
            for (id in matching.keys) {
                (second as LinkedHashMap<Any?, Any?>).remove(id)
            }
            // The returned tokens keep the insertion order of the original map.
            return matching.values.toList() as List<A0.o_2>
        }
    }

    fun tokenFor(id: j_2): A0.o_2 {
        synchronized(first!!) {
            val tokens = second as LinkedHashMap<Any?, Any?>
            var token = tokens[id]
            // A token is created once per id, so repeated calls with an equal id return the same
            // instance until it is removed.
            if (token == null) {
                token = A0.o_2(id)
                tokens[id] = token
            }
            return token as A0.o_2
        }
    }
}
