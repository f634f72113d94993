// Library code that R8 had merged into AppUtils's companion, moved here verbatim from AppUtils.kt
// and left out of the build: Kotlin's sequence builder and UInt/ULong parsers, Room/SupportSQLite
// query and FTS-trigger helpers, Material TextInputLayout end-icon tinting and clickability, ktor's
// write-channel calls and engine call, kotlin.time unit conversion. Nothing in the app calls them;
// the real libraries serve.
package app.map.team

object AppUtilsMergedLibraryCode {
        fun createHolder(block: l3.p_2): s3.i_2 =
            s3.i_2().apply {
                g = r3.l_2.m(this, this, block)
            }

        fun queryDatabase(database: androidx.room.s_2, query: o0.f_2): Cursor = database.query(query, null)

        fun tintEndIcon(textInputLayout: TextInputLayout, button: CheckableImageButton, colorStateList: ColorStateList?) {
            val drawable = button.drawable
            // Leaves the icon untouched when there is no drawable, no tint list, or a tint list
            // that does not vary by state.
            if (button.drawable == null || colorStateList == null || !colorStateList.isStateful) {
                return
            }

            // The layout's drawable state comes first, then the button's, so the chosen colour
            // reacts to states of either view.
            val stateSet = IntArray(textInputLayout.drawableState.size + button.drawableState.size)
            System.arraycopy(textInputLayout.drawableState, 0, stateSet, 0, textInputLayout.drawableState.size)
            System.arraycopy(button.drawableState, 0, stateSet, textInputLayout.drawableState.size, button.drawableState.size)
            val tintedColor = colorStateList.getColorForState(stateSet, colorStateList.defaultColor)
            // mutate() keeps the tint from reaching other drawables that share the same constant
            // state.
            val mutableDrawable = drawable.mutate()
            E.b_2.h(mutableDrawable, ColorStateList.valueOf(tintedColor))
            button.setImageDrawable(mutableDrawable)
        }

        fun setViewTag(view: View, tag: n0.c_2?) {
            view.setTag(2131297207, tag)
        }

        fun updateClickability(button: CheckableImageButton, longClickListener: View.OnLongClickListener?) {
            val viewMap = M.U_2.a
            val acceptsPress = M.A_2.a(button)
            val isLongClickable = longClickListener != null
            // A long-click listener alone keeps the button focusable even when it accepts no
            // presses. Clickable and pressable follow acceptsPress only.
            val isFocusable = acceptsPress || isLongClickable
            button.isFocusable = isFocusable
            button.isClickable = acceptsPress
            button.setPressable(acceptsPress)
            button.isLongClickable = isLongClickable
            M.B_2.s(button, if (!isFocusable) 2 else 1)
        }

        /**
         * Accepts an optional leading '+' followed by decimal digits only. Returns null for an
         * empty string, a lone sign, a leading '-' or any other character below '0', a non-digit,
         * or a value above UInt.MAX_VALUE.
         */
        fun parseUIntOrNull(s: String): UInt? {
            io.ktor.utils.io.q_2.g(10)

            val length = s.length
            if (length == 0) return null

            var index = 0
            val firstChar = s[0]
            if (Character.compare(firstChar, '0') < 0) {
                if (length == 1) return null
                if (firstChar != '+') return null
                index = 1
            }

            var result = 0
            // UInt.MAX_VALUE / 36; narrowed to the radix-10 limit once exceeded
            val limitForMaxRadix = 119304647
            var limit = limitForMaxRadix
            while (index < length) {
                val digit = Character.digit(s[index].code, 10)
                if (digit < 0) return null

                // Checked before multiplying so result * 10 cannot wrap. The first time result
                // passes the radix-36 limit, the limit is raised once to UInt.MAX_VALUE / 10 =
                // 429496729. Passing that, or passing the limit again after it was raised, gives
                // null.
                if (Integer.compareUnsigned(result, limit) > 0) {
                    if (limit != limitForMaxRadix) return null
                    limit = Integer.divideUnsigned(-1, 10)
                    if (Integer.compareUnsigned(result, limit) > 0) return null
                }

                result = result * 10
                val sum = result + digit
                // Catches wrap-around when the digit is added. For "4294967296" the product is
                // 4294967290, and adding 6 wraps to 0, which compares below it, so the result is
                // null. "4294967295" still parses.
                if (Integer.compareUnsigned(sum, result) < 0) return null

                result = sum
                index++
            }

            return result.toUInt()
        }

        /**
         * Same input rules as parseUIntOrNull, bounded by ULong.MAX_VALUE.
         */
        fun parseULongOrNull(s: String): ULong? {
            io.ktor.utils.io.q_2.g(10)

            val length = s.length
            if (length == 0) return null

            var index = 0
            val firstChar = s[0]
            if (Character.compare(firstChar, '0') < 0) {
                if (length == 1) return null
                if (firstChar != '+') return null
                index = 1
            }

            var result = 0L
            // ULong.MAX_VALUE / 36; narrowed to the radix-10 limit once exceeded
            val limitForMaxRadix = 512409557603043100L
            var limit = limitForMaxRadix
            while (index < length) {
                val digit = Character.digit(s[index].code, 10)
                if (digit < 0) return null

                // Same scheme as the UInt parser. Here the raised limit is ULong.MAX_VALUE / 10 =
                // 1844674407370955161, and result must not exceed it before being multiplied by
                // 10.
                if (java.lang.Long.compareUnsigned(result, limit) > 0) {
                    if (limit != limitForMaxRadix) return null
                    limit = java.lang.Long.divideUnsigned(-1L, 10L)
                    if (java.lang.Long.compareUnsigned(result, limit) > 0) return null
                }

                result = result * 10L
                val sum = result + digit
                if (java.lang.Long.compareUnsigned(sum, result) < 0) return null

                result = sum
                index++
            }

            return result.toULong()
        }

        suspend fun writeFully(writeChannel: io.ktor.utils.io.v_2, bytes: ByteArray) {
            (writeChannel as io.ktor.utils.io.n_2).O(bytes, bytes.size)
        }

        suspend fun callSuspending(scope: x2.j_2, request: D2.e_2): Any? {
            val linkedJob = v3.h0_2(request.e)
            val context = scope.j + linkedJob + w2.i_2.a
            val parentJob = coroutineContext[v3.z_2.e]
            if (parentJob != null) {
                val handle = v3.D_2.l(parentJob, w2.l_2(linkedJob, 0), 2)
                linkedJob.w(w2.k_2(handle, 0))
            }

            val coroutine = v3.D_2.d(scope, context + w2.j_2(context), w2.b_2(scope, request, null), 2)

            // Returns at once when the job has already completed, otherwise suspends until it does
            while (true) {
                val state = coroutine.M()
                if (state !is v3.b0_2) {
                    if (state is v3.s_2) {
                        // A job that finished with a failure rethrows its stored exception instead
                        // of returning.
                        throw state.a
                    }
                    return v3.D_2.u(state)
                }
                if (coroutine.a0(state) >= 0) {
                    break
                }
            }

            // intercepted() makes the resumption go through the continuation's dispatcher.
            return suspendCoroutineUninterceptedOrReturn { continuation ->
                val awaitContinuation = v3.j0_2(continuation.intercepted(), coroutine)
                awaitContinuation.r()
                val handle = coroutine.p(false, true, v3.O_2(2, awaitContinuation))
                awaitContinuation.t(v3.h_2(1, handle))
                awaitContinuation.q()
            }
        }

        fun applyIconTint(textInputLayout: TextInputLayout, button: CheckableImageButton, iconTint: ColorStateList?, iconTintMode: PorterDuff.Mode?) {
            var drawable = button.drawable
            if (drawable != null) {
                drawable = drawable.mutate()
                if (iconTint != null && iconTint.isStateful) {
                    val stateSet = IntArray(textInputLayout.drawableState.size + button.drawableState.size)
                    System.arraycopy(textInputLayout.drawableState, 0, stateSet, 0, textInputLayout.drawableState.size)
                    System.arraycopy(button.drawableState, 0, stateSet, textInputLayout.drawableState.size, button.drawableState.size)
                    E.b_2.h(drawable, ColorStateList.valueOf(iconTint.getColorForState(stateSet, iconTint.defaultColor)))
                } else {
                    E.b_2.h(drawable, iconTint)
                }

                if (iconTintMode != null) {
                    E.b_2.i(drawable, iconTintMode)
                }
            }

            // The image is replaced only when mutate() returned a new instance.
            if (button.drawable !== drawable) {
                button.setImageDrawable(drawable)
            }
        }

        fun closeWriteChannel(writeChannel: io.ktor.utils.io.v_2) {
            (writeChannel as io.ktor.utils.io.n_2).i(null)
        }

        fun Double.convertDurationUnit(sourceUnit: u3.c_2, targetUnit: u3.c_2): Double {
            val sourceToTarget = targetUnit.d.convert(1L, sourceUnit.d)
            // A non-positive factor means one source unit is worth less than one whole target
            // unit. In that case the value is divided by the reverse factor instead of being
            // multiplied by zero.
            return if (sourceToTarget > 0) {
                this * sourceToTarget
            } else {
                this / sourceUnit.d.convert(1L, targetUnit.d)
            }
        }

        fun dropFtsTriggers(database: o0.a_2) {
            // All names are collected and the cursor is closed before any DROP runs, so
            // sqlite_master is not changed while it is being read.
            val triggerNames = buildList {
                database.D("SELECT name FROM sqlite_master WHERE type = 'trigger'").use { cursor ->
                    while (cursor.moveToNext()) {
                        add(cursor.getString(0))
                    }
                }
            }

            for (triggerName in triggerNames) {
                // This is a case-sensitive prefix match, and only triggers with this prefix are
                // dropped.
                if (triggerName.startsWith("room_fts_content_sync_", false)) {
                    database.k("DROP TRIGGER IF EXISTS $triggerName")
                }
            }
        }
}
