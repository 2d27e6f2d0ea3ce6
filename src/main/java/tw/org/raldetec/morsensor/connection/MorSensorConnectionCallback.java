package tw.org.raldetec.morsensor.connection;

import android.bluetooth.BluetoothDevice;

import java.util.List;

import tw.org.raldetec.morsensor.MorSensorConnection;

/**
 * The base callback of {@link MorSensorConnection}.
 *
 * All methods have empty default implementations; override only the ones needed.
 */
public abstract class MorSensorConnectionCallback {
    /**
     * Callback when bluetooth manager initialized.
     */
    public void onManagerInitialized() {};

    /**
     * Called when write a character success.
     *
     * @param connection           The remote sensor's connection instance.
     * @param rawData              Sensor's characteristic raw data.
     */
    public void onCharacterWrite(MorSensorConnection connection, byte[] rawData) {};

    /**
     * Called when read a character success.
     *
     * @param connection           The remote sensor's connection instance.
     * @param rawData              Sensor's characteristic raw data.
     */
    public void onCharacterRead(MorSensorConnection connection, byte[] rawData) {};

    /**
     * Called when fail to connect to the MorSensor's connection.
     *
     * @param connection           The remote sensor's connection instance.
     */
    public void onConnectionFail(MorSensorConnection connection) {};

    /**
     * Called when update the list of bluetooth device.
     *
     * @param deviceList           The updated list of bluetooth device.
     */
    public void onBluetoothDeviceListUpdate(List<BluetoothDevice> deviceList) {};

    /**
     * Called when found a target device.
     *
     * @param device           The bluetooth device used on Android.
     * @param rssi             The signal strength (RSSI).
     */
    public void onBluetoothDeviceFound(BluetoothDevice device, int rssi) {};

    /**
     * Called when any change occurs to the connection's write state.
     *
     * @param connection           The remote sensor's connection instance.
     * @param newState             The new state of the connection.
     * @param oldState             The previous state of the connection.
     */
    public void onWriteStateChange(MorSensorConnection connection, int newState, int oldState) {};

    /**
     * Called when any change occurs to the connection to the sensor device.
     *
     * @param connection           The remote sensor's connection instance.
     * @param newState             The new state of the connection.
     * @param oldState             The previous state of the connection.
     */
    public void onConnectionStateChange(MorSensorConnection connection, int newState, int oldState) {};
}
