// The members that R8 merged into GpxExporter from library classes (Room SimpleSQLiteQuery, kotlinx-serialization
// ClassValueCache, WorkManager StartStopTokens, RecyclerView ViewBoundsCheck, core FontsContract CallbackWithHandler),
// moved here out of the app's GpxExporter; kept as found, out of the build (H5).
package app.export

import I0.j_2
import I3.V_2
import I3.o0_2
import I3.r_2
import android.graphics.Rect
import android.os.Handler
import android.view.View
import k0.S_2
import java.util.Collections
import java.util.LinkedHashMap
import kotlinx.serialization.KSerializer

class GpxExporter : o0_2<Any?>, o0.f_2 {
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
