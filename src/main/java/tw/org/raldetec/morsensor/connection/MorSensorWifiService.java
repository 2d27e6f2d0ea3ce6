/*
 * Reports a connection of type 0x02 with a packet size of 100 to MorSensorConnection callers. Its
 * scan, connect, send and disconnect calls return without acting; isScanning, isConnecting,
 * connect and disconnect answer false, and getDefaultDevices returns null.
 */
package tw.org.raldetec.morsensor.connection;

import android.bluetooth.BluetoothDevice;

import java.util.ArrayList;
import java.util.Set;

import tw.org.raldetec.morsensor.MorSensorConnection;

public final class MorSensorWifiService extends MorSensorConnection {

    /**
     * Returned by getType so callers can tell this connection from other MorSensorConnection
     * types.
     */
    public static final int CONNECTION_TYPE_WIFI = 0x02;
    public static final int PACKETSIZE_100 = 100;

    private MorSensorConnectionCallback mCallback;

    /**
     * Static, so one list is shared by every instance of this class.
     */
    protected static ArrayList<String> sDeviceAddressList = new ArrayList<>();

    @Override
    public int getType() {
        return CONNECTION_TYPE_WIFI;
    }

    @Override
    public int getPacketSize() {
        return PACKETSIZE_100;
    }

    @Override
    public MorSensorConnectionCallback getCallback() {
        return mCallback;
    }

    @Override
    public void startScanDevices() {

    }

    @Override
    public void stopScanDevices() {

    }

    @Override
    public void scanDevices(int timeOut) {

    }

    @Override
    public Set<BluetoothDevice> getDefaultDevices() {
        // Callers get null here, not an empty set, so they must check before iterating.
        return null;
    }

    @Override
    public boolean isScanning() {
        return false;
    }

    @Override
    public boolean connect(String remoteDeviceAddress) {
        return false;
    }

    @Override
    public boolean isConnecting() {
        return false;
    }

    @Override
    public void sendPacket(short[] packet) {

    }

    @Override
    public boolean disconnect() {
        return false;
    }
}
