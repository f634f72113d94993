package adapter

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.calvivan.xopoz.model.ColorAvailable
import com.calvivan.xopoz.model.Colors

/**
 * Spinner adapter of the palette colours: each row shows the colour's name on a swatch of it.
 * Positions follow the given colours, by default the palette order of Colors.AVAILABLE_COLORS
 * (the device colour listener reads a position as that index).
 */
class ColorSpinnerAdapter @JvmOverloads constructor(
    context: Context,
    private val colors: List<ColorAvailable> = Colors.AVAILABLE_COLORS
) : ArrayAdapter<ColorAvailable>(context, android.R.layout.simple_spinner_item, colors) {

    init {
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View =
        paint(super.getView(position, convertView, parent), position)

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View =
        paint(super.getDropDownView(position, convertView, parent), position)

    private fun paint(view: View, position: Int): View {
        val color = colors[position]
        (view as? TextView)?.apply {
            text = color.name
            setBackgroundColor(color.colorInt)
            // Dark text on light colours, white on dark ones, so the name stays readable.
            val brightness = Color.red(color.colorInt) * 299 + Color.green(color.colorInt) * 587 + Color.blue(color.colorInt) * 114
            setTextColor(if (brightness > 128000) Color.BLACK else Color.WHITE)
        }
        return view
    }

    /** The hex value ("#RRGGBB") at a position. */
    fun colorAt(position: Int): String = colors[position].hexValue

    /** The position of a hex value (case-insensitive), 0 when the palette lacks it. */
    fun positionOf(hex: String?): Int = colors.indexOfFirst { it.hexValue.equals(hex, ignoreCase = true) }.coerceAtLeast(0)

    /** The track editor's name of [colorAt]. */
    fun colorHexAt(position: Int): String = colorAt(position)

    // The other callers' names of positionOf.
    fun indexOf(hex: String?): Int = positionOf(hex)
    fun indexOfColor(hex: String?): Int = positionOf(hex)
}
