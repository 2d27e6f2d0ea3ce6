package tw.org.raldetec.morsensor;

import android.bluetooth.BluetoothDevice;

import java.util.Set;

import tw.org.raldetec.morsensor.connection.MorSensorConnectionCallback;

/**
 * A transport that converts raw packets into unsigned entries for MorSensorCommands.Decode and
 * sends commands on its behalf.
 */
public abstract class MorSensorConnection {
    // Reusable buffer for byte packets converted to unsigned values
    static short[] command_s = new short[MorSensorCommands.MAX_COMMAND_LENGTH];

    // The MorSensorCommands instance to interact with
    protected MorSensorCommands mCommands;

    public abstract int getType();

    public abstract int getPacketSize();

    public abstract MorSensorConnectionCallback getCallback();

    /**
     * Scan devices to get the valid devices.
     */
    public abstract void startScanDevices();

    /**
     * Stop scanning devices.
     */
    public abstract void stopScanDevices();

    public abstract void scanDevices(int timeout);

    /**
     * Get the devices which can be connected.
     * @return The valid devices recognized by default which can be connected.
     */
    public abstract Set<BluetoothDevice> getDefaultDevices();

    /**
     * Check whether a scan is in progress or not.
     * @return true if scanning.
     */
    public abstract boolean isScanning();

    /**
     * Connect to remote bluetooth device.
     * @param address to connect
     */
    public abstract boolean connect(String address);

    /**
     * Whether there is an active connection established or not.
     * @return true if it is successfully connected.
     */
    public abstract boolean isConnecting();

    /**
     * This method sends a packet via the currently connected protocol.
     * @param command to be sent to the remote device.
     */
    public abstract void sendPacket(short[] command);

    /**
     * If it is already connecting, disconnect from the remote device.
     */
    public abstract boolean disconnect();

    /**
     * Set the command instance to handle commands in the connection service.
     * @param commands to handle.
     */
    protected void setMorSensorCommands(MorSensorCommands commands) {
        mCommands = commands;
    }

    /**
     * Handle the command retrieved from the connection service.
     * @param command to decode. (Primary data type)
     */
    protected void decodeCommand(short[] command) {
        // mCommands must have been set through setMorSensorCommands first.
        mCommands.Decode(command);
    }

    /**
     * Handle the command retrieved from the connection service.
     * @param command to decode. (Byte data type)
     */
    protected void decodeCommand(byte[] command) {
        // At most 20 bytes are converted, and any further bytes are ignored.
        for (int i = 0; i < MorSensorCommands.MAX_COMMAND_LENGTH && i < command.length; i++) {
            if (command[i] >= 0) {
                command_s[i] = command[i];
            } else {
                // Turns a signed byte back into its unsigned value: -1 becomes 255 and -31 becomes
                // 225.
                command_s[i] = (short) (256 + command[i]);
            }
        }

        mCommands.Decode(command_s);
    }
}
