/*
 * Shared helpers for a map/team app: value clamping, colour shading, stream copying, range
 * builders, duration text, camera lookup, and drawing of marker-style bitmaps (a shaded circle or
 * a rotated arrow with a text label). `createInitialsDrawable` is the largest path: it measures by
 * screen density, builds paints using `lightenColor`, `darkenColor` and `hasWideChars`, draws onto
 * one ARGB bitmap in a fixed order and wraps it in a `BitmapDrawable`. The companion helpers keep
 * no state between calls, so they can be called in any order. The abstract members are left to
 * subclasses.
 */
package app.map.team

import android.content.res.ColorStateList
import android.content.res.Configuration
import android.content.res.Resources
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ComposeShader
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.RadialGradient
import android.graphics.Shader
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.hardware.Camera
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import android.widget.ImageView
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.internal.CheckableImageButton
import com.google.android.material.textfield.TextInputLayout
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.util.Locale
import kotlin.coroutines.coroutineContext
import kotlin.coroutines.intrinsics.intercepted
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlin.math.cos
import kotlin.math.sin

/**
 * Subclasses supply the abstract swipe and layout values; the companion helpers use none of them,
 * so they can be called without an instance.
 */
abstract class AppUtils {
    abstract val edgeSize: Int

    abstract val swipeMax: Int

    abstract val swipeMin: Int

    abstract val swipeOffset: Int

    abstract val dragDirection: Int

    abstract fun applyMargins(layout: ViewGroup.MarginLayoutParams, left: Int, right: Int)

    abstract fun canDismiss(view: View): Boolean

    abstract fun getFraction(value: Int): Float

    abstract fun getLayoutOffset(parent: CoordinatorLayout): Int

    abstract fun getMarginOffset(params: ViewGroup.MarginLayoutParams): Int

    abstract fun getViewOffset(child: View): Int

    abstract fun isFlingDismiss(velocity: Float, direction: Float): Boolean

    abstract fun isInSwipeRange(id: Float): Boolean

    abstract fun shouldDismissView(view: View, velocity: Float): Boolean

    companion object {
        @JvmStatic
        fun lightenColor(color: Int, amount: Float): Int {
            // The amount is clamped to 0..1 so each channel moves toward 255 without passing it.
            // With red 100 and amount 0.5, red becomes 100 + 155 × 0.5 = 177.5, truncated to 177.
            // Alpha is kept as is.
            val clamped = coerceFloat(amount, 0f, 1f)
            return Color.argb(
                Color.alpha(color),
                (Color.red(color) + (255 - Color.red(color)) * clamped).toInt(),
                (Color.green(color) + (255 - Color.green(color)) * clamped).toInt(),
                (Color.blue(color) + (255 - Color.blue(color)) * clamped).toInt(),
            )
        }

        fun adjustTypefaceWeight(config: Configuration, source: Typeface?): Typeface? {
            // A null result means no new typeface is needed: the API level is below 31, the
            // adjustment is undefined (`Int.MAX_VALUE`) or zero, or there is no source.
            if (Build.VERSION.SDK_INT < 31 || config.fontWeightAdjustment == Int.MAX_VALUE || config.fontWeightAdjustment == 0 || source == null) {
                return null
            }

            // The weight is clamped to 1..1000, so a 400 weight with +300 adjustment gives 700,
            // and 900 with +300 stops at 1000. Italic style is carried over.
            return Typeface.create(
                source,
                (source.weight + config.fontWeightAdjustment).coerceIn(1, 1000),
                source.isItalic,
            )
        }

        fun walkParents(info: EditorInfo, connection: InputConnection?, textView: TextView) {
            if (connection != null && info.hintText == null) {
                var parent = textView.parent
                while (parent is View) {
                    parent = parent.parent
                }
            }
        }

        fun readAllBytes(inputStream: InputStream): ByteArray {
            // `available()` is only an estimate, so it sets the initial capacity, never less than
            // 8192; the output stream grows if more bytes arrive.
            val outputStream = ByteArrayOutputStream(maxOf(8192, inputStream.available()))
            copyStream(inputStream, outputStream)
            return outputStream.toByteArray()
        }

        infix fun IntRange.withStep(step: Int): IntProgression {
            // Zero or negative steps are rejected before a progression is built.
            if (step <= 0) {
                throw IllegalArgumentException("Step must be positive, was: $step.")
            }
            // For an `IntRange` the receiver's step is 1, so the given step is used as is: (1..10)
            // withStep 3 yields 1, 4, 7, 10.
            return IntProgression.fromClosedRange(
                first,
                last,
                if (this.step > 0) step else -step,
            )
        }

        infix fun Int.until(to: Int): IntRange {
            // When `to` is `Int.MIN_VALUE`, `to - 1` would wrap around to `Int.MAX_VALUE`, so an
            // empty range is returned instead. Otherwise 0 until 3 gives 0..2.
            if (to <= Int.MIN_VALUE) return IntRange.EMPTY
            return IntRange(this, to - 1)
        }

        @JvmStatic
        fun coerceFloat(value: Float, minimum: Float, maximum: Float): Float {
            // An inverted range throws rather than picking either bound; equal bounds are allowed
            // and always return that bound.
            if (minimum > maximum) {
                throw IllegalArgumentException("Cannot coerce value to an empty range: maximum " + maximum + " is less than minimum " + minimum + '.')
            } else {
                return when {
                    value < minimum -> minimum
                    value > maximum -> maximum
                    else -> value
                }
            }
        }

        @JvmStatic
        fun coerceIntValue(value: Int, minimum: Int, maximum: Int): Int {
            // Same rule as `coerceFloat`: 300 in 0..255 gives 255, -5 gives 0.
            if (minimum > maximum) {
                throw IllegalArgumentException("Cannot coerce value to an empty range: maximum " + maximum + " is less than minimum " + minimum + '.')
            } else {
                return when {
                    value < minimum -> minimum
                    value > maximum -> maximum
                    else -> value
                }
            }
        }

        @JvmStatic
        fun coerceLongValue(value: Long, minimum: Long, maximum: Long): Long {
            // Same rule as the other coerce helpers, for `Long` values.
            if (minimum > maximum) {
                throw IllegalArgumentException("Cannot coerce value to an empty range: maximum " + maximum + " is less than minimum " + minimum + '.')
            } else {
                return when {
                    value < minimum -> minimum
                    value > maximum -> maximum
                    else -> value
                }
            }
        }

        fun hasWideChars(text: String): Boolean {
            return try {
                // The predicate passed to the code-point stream decides what counts as wide. If
                // streaming throws, the fallback checks each UTF-16 char for a code of 200 or
                // more.
                text.codePoints().anyMatch(EnvData(0))
            } catch (error: Exception) {
                text.any { it.code >= 200 }
            }
        }

        /**
         * Input 4 has no branch of its own, so 4 and any unlisted value map to `CENTER`.
         */
        fun toScaleType(value: Int): ImageView.ScaleType =
            when (value) {
                0 -> ImageView.ScaleType.FIT_XY
                1 -> ImageView.ScaleType.FIT_START
                2 -> ImageView.ScaleType.FIT_CENTER
                3 -> ImageView.ScaleType.FIT_END
                5 -> ImageView.ScaleType.CENTER_CROP
                6 -> ImageView.ScaleType.CENTER_INSIDE
                else -> ImageView.ScaleType.CENTER
            }

        fun copyStream(inputStream: InputStream, outputStream: ByteArrayOutputStream) {
            val bufferSize = 8192
            val buffer = ByteArray(bufferSize)
            // `read` returns -1 at end of stream, which ends the loop. A zero-length read writes
            // nothing and reads again. Neither stream is closed here.
            var bytesRead = inputStream.read(buffer)

            while (bytesRead >= 0) {
                outputStream.write(buffer, 0, bytesRead)
                bytesRead = inputStream.read(buffer)
            }
        }

        @JvmStatic
        fun createInitialsDrawable(initialsStyle: InitialsStyle, content: String, colour: Int, isColoredText: Boolean, angle: Float, resources: Resources, font: Typeface, hasOutline: Boolean): BitmapDrawable {
            // The style's ordinal selects the shape: 0 draws a circle, 1 draws a rotated arrow,
            // and any other value throws.
            return when (initialsStyle.ordinal) {
                0 -> {
                    // Circle
                    val density = resources.displayMetrics.density
                    val isWideText = hasWideChars(content)
                    // At density 2 the circle area is 96 px, the radius 38.4 px, the ring 4 px and
                    // the glow radius 69.12 px.
                    val circleSize = (density * 48f).toInt()
                    val circleTextSize = if (isWideText) 20f * density else density * 12f
                    val ringThickness = density * 2f
                    val circleRadius = density * 19.2f
                    val glowRadius = circleRadius * 1.8f
                    // With an outline the bitmap must hold the glow, giving (138.24 + 4).toInt() =
                    // 142 px at density 2; without one it stays 96 px.
                    val bitmapSize = if (hasOutline) (glowRadius * 2f + ringThickness).toInt() else circleSize
                    val output = Bitmap.createBitmap(bitmapSize, bitmapSize, Bitmap.Config.ARGB_8888)
                    val canvas = Canvas(output)

                    val centerCoord = bitmapSize / 2f

                    val circlePaint = Paint().apply {
                        // The highlight is centred on the top edge of the 48 dp circle area and
                        // the shadow on its bottom edge. OVERLAY composes them so the fill is
                        // lighter at the top and darker at the bottom.
                        val topHighlight = RadialGradient(
                            centerCoord,
                            centerCoord - circleSize / 2f,
                            1.1f * circleRadius,
                            lightenColor(colour, 0.8f),
                            colour,
                            Shader.TileMode.CLAMP,
                        )
                        val bottomShadow = RadialGradient(
                            centerCoord,
                            centerCoord + circleSize / 2f,
                            circleRadius * 1.0f,
                            darkenColor(colour, 0.7f),
                            colour,
                            Shader.TileMode.CLAMP,
                        )
                        shader = ComposeShader(topHighlight, bottomShadow, PorterDuff.Mode.OVERLAY)
                        style = Paint.Style.FILL
                        isAntiAlias = true
                    }

                    val circleBorderPaint = Paint().apply {
                        color = if (isColoredText) -1 else -2345659
                        style = Paint.Style.STROKE
                        // The ring is four times thicker when the text is not coloured.
                        strokeWidth = if (isColoredText) ringThickness else ringThickness * 4
                        isAntiAlias = true
                    }

                    val textPaint = Paint().apply {
                        // The colour's luma (weights 0.299, 0.587, 0.114) picks the text colour:
                        // below 0.5 gives white (-1), otherwise black (-16777216). Pure blue gives
                        // 0.114, so white text. Wide text is always black.
                        val textContrast = if (isWideText) -16777216 else {
                            val red = Color.red(colour)
                            val green = Color.green(colour)
                            val blue = Color.blue(colour)
                            val maxComponent = (red * 0.299 + green * 0.587 + blue * 0.114) / 255.0
                            if (maxComponent < 0.5) -1 else -16777216
                        }
                        color = textContrast
                        textSize = circleTextSize
                        textAlign = Paint.Align.CENTER
                        isAntiAlias = true
                        typeface = font
                    }

                    if (hasOutline) {
                        val baseColor = if (isColoredText) colour else -2345659
                        val glowPaint = Paint().apply {
                            // The stops 5/9 and 7/9 of the 1.8 × radius glow fall at exactly 1.0
                            // and 1.4 circle radii. So the glow is half-alpha up to the circle
                            // edge, fades to alpha 0x33, and is fully transparent at its rim.
                            shader = RadialGradient(
                                centerCoord,
                                centerCoord,
                                glowRadius,
                                intArrayOf(
                                    0x80000000.toInt() or (baseColor and 0xFFFFFF),
                                    0x80000000.toInt() or (baseColor and 0xFFFFFF),
                                    0x33000000 or (baseColor and 0xFFFFFF),
                                    baseColor and 0xFFFFFF,
                                ),
                                floatArrayOf(0f, 0.5555556f, 0.7777778f, 1f),
                                Shader.TileMode.CLAMP,
                            )
                            style = Paint.Style.FILL
                            isAntiAlias = true
                        }
                        // The glow is drawn first so the fill and ring paint over its inner part.
                        canvas.drawCircle(centerCoord, centerCoord, glowRadius, glowPaint)
                    }

                    canvas.drawCircle(centerCoord, centerCoord, circleRadius, circlePaint)
                    canvas.drawCircle(centerCoord, centerCoord, circleRadius, circleBorderPaint)

                    // Adding a third of the text size lowers the baseline so the glyphs sit
                    // roughly centred on the circle.
                    val yPos = centerCoord + textPaint.textSize / 3f
                    canvas.drawText(content, centerCoord, yPos, textPaint)

                    BitmapDrawable(resources, output)
                }
                1 -> {
                    // Rotated arrow
                    val density = resources.displayMetrics.density
                    val isWideText = hasWideChars(content)
                    val scale = 1f
                    // At density 2 the bitmap is 192 px, the arrow base 96 px and the centre 96
                    // px.
                    val bitmapSize = (96f * density * scale).toInt()
                    val arrowBase = (48f * density * scale).toInt()
                    val tagTextSize = if (isWideText) 20f * density * scale else 12f * density * scale
                    val borderThickness = density * 2f * scale
                    val output = Bitmap.createBitmap(bitmapSize, bitmapSize, Bitmap.Config.ARGB_8888)
                    val canvas = Canvas(output)

                    val sizeF = bitmapSize.toFloat()
                    val center = sizeF / 2f
                    val gradientHalfWidth = sizeF * 0.4f

                    val bodyPaint = Paint().apply {
                        // The horizontal gradient is lighter at both sides and full colour in the
                        // middle. It runs 0.4 of the bitmap width either side of the centre, so
                        // the body looks rounded.
                        shader = LinearGradient(
                            center - gradientHalfWidth,
                            center,
                            center + gradientHalfWidth,
                            center,
                            intArrayOf(
                                lightenColor(colour, 0.7f),
                                colour,
                                lightenColor(colour, 0.7f),
                            ),
                            floatArrayOf(0f, 0.5f, 1f),
                            Shader.TileMode.CLAMP,
                        )
                        style = Paint.Style.FILL
                        isAntiAlias = true
                    }

                    val borderPaint = Paint().apply {
                        color = if (isColoredText) -1 else -2345659
                        style = Paint.Style.STROKE
                        strokeWidth = if (isColoredText) borderThickness else borderThickness * 4
                        isAntiAlias = true
                    }

                    val contentPaint = Paint().apply {
                        val textContrast = if (isWideText) -16777216 else {
                            val red = Color.red(colour)
                            val green = Color.green(colour)
                            val blue = Color.blue(colour)
                            val maxComponent = (red * 0.299 + green * 0.587 + blue * 0.114) / 255.0
                            if (maxComponent < 0.5) -1 else -16777216
                        }

                        color = textContrast
                        textSize = tagTextSize
                        textAlign = Paint.Align.CENTER
                        isAntiAlias = true
                        typeface = font
                    }

                    // At density 2: arrow width 76.8, half height 74.88, wing half-width 61.44,
                    // wing bottom at y 111.36, stem half-width 38.4. The tip then sits at (96,
                    // 21.12) and the stem bottom at y 170.88.
                    val arrowWidth = arrowBase * 0.4f * 2f
                    val halfHeight = sizeF * 0.3f * 1.3f
                    val wingX = arrowWidth * 0.8f
                    val wingY = 0.2f * arrowWidth + center
                    val stemX = arrowWidth * 0.5f
                    // At angle 0 the path is an upward arrow. It runs from the tip, down the left
                    // wing, in to the stem, along the stem bottom, and back up the right side.
                    val tagPath = Path().apply {
                        moveTo(center, center - halfHeight)
                        lineTo(center - wingX, center)
                        lineTo(center - wingX, wingY)
                        lineTo(center - stemX, center)
                        lineTo(center - stemX, center + halfHeight)
                        lineTo(center + stemX, center + halfHeight)
                        lineTo(center + stemX, center)
                        lineTo(center + wingX, wingY)
                        lineTo(center + wingX, center)
                        close()
                    }

                    // Only the arrow is drawn on the rotated canvas. Restoring afterwards keeps
                    // the label glyphs upright.
                    canvas.save()
                    canvas.rotate(angle, center, center)
                    canvas.drawPath(tagPath, bodyPaint)
                    canvas.drawPath(tagPath, borderPaint)
                    canvas.restore()

                    // The text anchor is rotated around the centre along with the arrow
                    val radians = Math.toRadians(angle.toDouble())
                    val offsetX = (center - center).toDouble()
                    val offsetY = (halfHeight / 2f + center - center).toDouble()
                    // The anchor starts at (0, halfHeight / 2) from the centre and is rotated by
                    // the angle in screen coordinates. At angle 0 it lies 37.44 px below the
                    // centre in the stem (density 2). At 90 it moves 37.44 px to the left.
                    val textX = cos(radians) * offsetX + center - sin(radians) * offsetY
                    val textY = sin(radians) * offsetX + center + cos(radians) * offsetY
                    canvas.drawText(content, textX.toFloat(), contentPaint.textSize / 3f + textY.toFloat(), contentPaint)

                    BitmapDrawable(resources, output)
                }
                else -> throw NoWhenBranchMatchedException()
            }
        }

        @JvmStatic
        fun darkenColor(color: Int, factor: Float): Int {
            val red = Color.red(color)
            val green = Color.green(color)
            val blue = Color.blue(color)
            val alpha = Color.alpha(color)
            // Each channel is scaled by (1 - factor) and clamped to 0..255, so factors outside
            // 0..1 cannot overflow a channel. Red 200 with factor 0.7 becomes 60. Alpha is kept.
            return Color.argb(alpha, coerceIntValue((red * (1 - factor)).toInt(), 0, 255), coerceIntValue((green * (1 - factor)).toInt(), 0, 255), coerceIntValue((blue * (1 - factor)).toInt(), 0, 255))
        }

        @JvmStatic
        fun <T : View> findChildViewById(view: View, id: Int): T? {
            // Only the subtrees of direct children are searched, in child order, and the first
            // match wins. The view's own id is never checked, and a non-group view yields null.
            if (view is ViewGroup) {
                for (index in 0 until view.childCount) {
                    val result = view.getChildAt(index).findViewById<T>(id)
                    if (result != null) {
                        return result
                    }
                }
            }
            return null
        }

        @JvmStatic
        fun formatDuration(durationMs: Long): String {
            // Negative durations are shown as zero.
            val safeDuration = if (durationMs < 0L) 0L else durationMs
            return when {
                // Hundredths come from the millisecond remainder. For example, 5,430 ms gives
                // 5"43, 125,430 ms gives 2'05"43, and 3,725,430 ms gives 1h 02'05"43. `Locale.US`
                // keeps ASCII digits on every device.
                safeDuration < 60_000L -> "%d\"%02d".format(Locale.US, safeDuration / 1_000L, safeDuration % 1_000L / 10L)
                safeDuration < 3_600_000L -> "%d'%02d\"%02d".format(Locale.US, safeDuration / 60_000L, safeDuration % 60_000L / 1_000L, safeDuration % 1_000L / 10L)
                else -> "%dh %02d'%02d\"%02d".format(Locale.US, safeDuration / 3_600_000L, safeDuration % 3_600_000L / 60_000L, safeDuration % 60_000L / 1_000L, safeDuration % 1_000L / 10L)
            }
        }

        fun findCameraId(cameraId: Int): Int {
            val numberOfCameras = Camera.getNumberOfCameras()
            // With no cameras, -1 is returned whatever was asked.
            if (numberOfCameras == 0) {
                return -1
            }

            var chosenId = cameraId
            // A negative id asks for the first camera whose facing is 0 (back-facing). With a
            // front camera at 0 and a back camera at 1, this picks 1.
            if (cameraId < 0) {
                chosenId = 0
                while (chosenId < numberOfCameras) {
                    val cameraInfo = Camera.CameraInfo()
                    Camera.getCameraInfo(chosenId, cameraInfo)
                    if (cameraInfo.facing == 0) {
                        break
                    }
                    chosenId++
                }
            }

            if (chosenId < numberOfCameras) {
                return chosenId
            }
            // A valid requested id was already returned above. An out-of-range request such as 5
            // with two cameras gives -1, and a failed back-facing search falls back to camera 0.
            return if (cameraId >= 0) -1 else 0
        }
    }
}
