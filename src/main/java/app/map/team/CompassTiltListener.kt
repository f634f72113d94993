package app.map.team

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import kotlin.math.acos
import kotlin.math.sqrt

/**
 * The map's compass and tilt sensors. The rotation vector gives the azimuth in degrees, raw to
 * [headingCallback] and smoothed (exponential moving average) to [smoothedHeadingCallback]; the
 * accelerometer tells whether the device lies flat (tilt of at most 30°), reported to
 * [flatCallback] on each change. MapFragment registers it in onResume and unregisters it in onPause.
 */
class CompassTiltListener(context: Context) : SensorEventListener {
    val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    val rotationSensor: Sensor? = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR)
    val accelerometer: Sensor? = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
    val isCompassAvailable: Boolean get() = rotationSensor != null
    val available: Boolean get() = isCompassAvailable
    var isSensorsRegistered = false

    var headingCallback: ((Float) -> Unit)? = null
    var smoothedHeadingCallback: ((Float) -> Unit)? = null
    var flatCallback: ((Boolean) -> Unit)? = null

    @JvmField
    var isFlat = false
    fun isFlat(): Boolean = isFlat

    private var smoothedAzimuth = Float.NaN
    private val rotationMatrix = FloatArray(9)
    private val orientation = FloatArray(3)

    override fun onSensorChanged(event: SensorEvent) {
        when (event.sensor.type) {
            Sensor.TYPE_ROTATION_VECTOR -> {
                SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values)
                SensorManager.getOrientation(rotationMatrix, orientation)
                val azimuth = ((Math.toDegrees(orientation[0].toDouble()) + 360.0) % 360.0).toFloat()
                headingCallback?.invoke(azimuth)
                // The step follows the shorter way round, so 359° to 1° moves by 2°, not 358°.
                val step = ((azimuth - smoothedAzimuth + 540f) % 360f) - 180f
                smoothedAzimuth = if (smoothedAzimuth.isNaN()) azimuth else (smoothedAzimuth + SMOOTHING * step + 360f) % 360f
                smoothedHeadingCallback?.invoke(smoothedAzimuth)
            }
            Sensor.TYPE_ACCELEROMETER -> {
                val x = event.values[0]
                val y = event.values[1]
                val z = event.values[2]
                val g = sqrt(x * x + y * y + z * z)
                if (g == 0f) return
                val tilt = Math.toDegrees(acos((z / g).coerceIn(-1f, 1f)).toDouble())
                val flat = tilt <= MAX_FLAT_TILT
                if (flat != isFlat) {
                    isFlat = flat
                    flatCallback?.invoke(flat)
                }
            }
        }
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}

    companion object {
        const val SMOOTHING = 0.15f
        const val MAX_FLAT_TILT = 30.0
    }
}
