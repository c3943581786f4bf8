package belvabex.he.remote868MHz.utils.compass;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Azimuth (degrees from north, 0 to 360) from the accelerometer and magnetic field sensors.
 */
public class Compass implements SensorEventListener {
    public interface CompassListener {
        void onNewAzimuth(float azimuth);
    }

    private final SensorManager m_SensorManager;
    private final Sensor m_Accelerometer;
    private final Sensor m_Magnetometer;
    private final float[] m_Gravity = new float[3];
    private final float[] m_Geomagnetic = new float[3];
    private boolean m_HasGravity = false, m_HasGeomagnetic = false;
    private CompassListener m_Listener;

    public Compass(Context context) {
        m_SensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        m_Accelerometer = m_SensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        m_Magnetometer = m_SensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
    }

    public void setListener(CompassListener listener) {
        m_Listener = listener;
    }

    public void start() {
        m_SensorManager.registerListener(this, m_Accelerometer, SensorManager.SENSOR_DELAY_GAME);
        m_SensorManager.registerListener(this, m_Magnetometer, SensorManager.SENSOR_DELAY_GAME);
    }

    public void stop() {
        m_SensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            System.arraycopy(event.values, 0, m_Gravity, 0, 3);
            m_HasGravity = true;
        } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            System.arraycopy(event.values, 0, m_Geomagnetic, 0, 3);
            m_HasGeomagnetic = true;
        }
        if (!m_HasGravity || !m_HasGeomagnetic)
            return;
        float[] r = new float[9];
        if (SensorManager.getRotationMatrix(r, null, m_Gravity, m_Geomagnetic)) {
            float[] orientation = new float[3];
            SensorManager.getOrientation(r, orientation);
            float azimuth = ((float) Math.toDegrees(orientation[0]) + 360) % 360;
            if (m_Listener != null)
                m_Listener.onNewAzimuth(azimuth);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
