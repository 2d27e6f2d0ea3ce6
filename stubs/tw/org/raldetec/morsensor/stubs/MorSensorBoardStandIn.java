/*
 * Imitates a MorSensor board behind MorSensorConnection. sendPacket answers each command from
 * state the caller set: sensors, versions, queued readings, files, registers and modes. It builds
 * 20-byte replies and passes them to decodeCommand before returning. Unknown codes get 0xE1, 0x01,
 * and sensor commands for unplugged IDs get 0xE1, 0x02. Packets named in setFile are skipped only
 * on the next 0xF2 pass. The scan methods do nothing, and connect, isConnecting and disconnect
 * return true.
 */
package tw.org.raldetec.morsensor.stubs;

import android.bluetooth.BluetoothDevice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.IntStream;

import tw.org.raldetec.morsensor.MorSensorConnection;
import tw.org.raldetec.morsensor.connection.MorSensorConnectionCallback;

/**
 * STAND-IN, not part of the library: a plain stand-in for a MorSensor board and its link, for the
 * example and the tests. It answers each command sent through sendPacket from its own state, set
 * by the caller, with 20-byte packets handed to decodeCommand before sendPacket returns.
 */
public class MorSensorBoardStandIn extends MorSensorConnection {
    private final MorSensorConnectionCallback mCallback;
    private final List<Integer> mSensors = new ArrayList<>();
    private final Map<Integer, int[]> mSensorVersions = new HashMap<>();
    private int[] mMorSensorVersion = {0, 0, 0};
    private int[] mFirmwareVersion = {0, 0, 0};
    private final Map<Integer, List<int[]>> mReadings = new HashMap<>();
    private final Map<Integer, byte[]> mFiles = new HashMap<>();
    private final Set<Integer> mLostOnFirstPass = new HashSet<>();
    private final Map<Integer, Integer> mModes = new HashMap<>();
    /** Register contents by sensor ID * 65536 + address. */
    private final Map<Integer, int[]> mRegisters = new HashMap<>();

    public MorSensorBoardStandIn(MorSensorConnectionCallback callback) {
        mCallback = callback;
    }

    public void setVersions(int[] morSensorVersion, int[] firmwareVersion) {
        mMorSensorVersion = morSensorVersion;
        mFirmwareVersion = firmwareVersion;
    }

    /** Plugs a sensor in, listed in this order; the same ID may be plugged twice. */
    public void plugSensor(int id, int... version) {
        mSensors.add(id);
        mSensorVersions.put(id, version);
    }

    /** Queues one reading: the bytes that follow 0xF3 and the ID in the data packet. */
    public void queueReading(int id, int... raw) {
        mReadings.computeIfAbsent(id, k -> new ArrayList<>()).add(raw);
    }

    /** Sets a sensor's file; the packets named are lost on the first 0xF2 pass. */
    public void setFile(int id, byte[] file, Integer... lostOnFirstPass) {
        mFiles.put(id, file);
        mLostOnFirstPass.addAll(Arrays.asList(lostOnFirstPass));
    }

    @Override
    public void sendPacket(short[] command) {
        int code = command[0] & 0xFF;
        int id = command[1] & 0xFF;
        switch (code) {
            case 0x01:
                reply(0x01);
                return;
            case 0x02:
                reply(IntStream.concat(IntStream.of(0x02, mSensors.size()),
                        mSensors.stream().mapToInt(Integer::intValue)).toArray());
                return;
            case 0x03:
                reply(0x03, mMorSensorVersion[0], mMorSensorVersion[1], mMorSensorVersion[2]);
                return;
            case 0x04:
                reply(0x04, mFirmwareVersion[0], mFirmwareVersion[1], mFirmwareVersion[2]);
                return;
            case 0x31:
                reply(0x31, command[1], command[2]);
                return;
            case 0x11: case 0x12: case 0x13: case 0x14: case 0x21: case 0x22: case 0x23:
            case 0xF1: case 0xF2: case 0xF3:
                if (!mSensors.contains(id)) {
                    reply(0xE1, 0x02);
                    return;
                }
                break;
            default:
                reply(0xE1, 0x01);
                return;
        }
        int address = command[2] * 256 + command[3];
        byte[] file = mFiles.getOrDefault(id, new byte[0]);
        int packets = (file.length + 15) / 16;
        switch (code) {
            case 0x11:
                int[] version = mSensorVersions.get(id);
                reply(0x11, id, version[0], version[1], version[2]);
                break;
            case 0xF3:
                for (int[] raw : mReadings.getOrDefault(id, new ArrayList<>())) {
                    reply(IntStream.concat(IntStream.of(0xF3, id), Arrays.stream(raw)).toArray());
                }
                mReadings.remove(id);
                break;
            case 0x22:
                reply(0x22, id);
                break;
            case 0x21:
                mModes.put(id, (int) command[2]);
                reply(0x21, id, command[2]);
                break;
            case 0x14:
                reply(0x14, id, mModes.getOrDefault(id, 0x00));
                break;
            case 0x23:
                mRegisters.put(id * 65536 + address,
                        IntStream.range(0, command[4]).map(i -> command[5 + i]).toArray());
                reply(0x23, id, command[2], command[3]);
                break;
            case 0x12:
                int[] stored = mRegisters.get(id * 65536 + address);
                if (stored == null) {
                    reply(0x12, id, 0xFF, 0xFF, 0xFF);
                    break;
                }
                reply(IntStream.concat(IntStream.of(0x12, id, command[2], command[3], stored.length),
                        Arrays.stream(stored)).toArray());
                break;
            case 0xF1:
                reply(0xF1, id, packets / 256, packets % 256);
                break;
            case 0xF2:
                for (int index = 0; index < packets; index++) {
                    if (!mLostOnFirstPass.contains(index)) {
                        sendFilePacket(new int[]{0xF2, id, index / 256, index % 256}, index, file);
                    }
                }
                mLostOnFirstPass.clear();
                break;
            case 0x13:
                sendFilePacket(new int[]{0x13, id}, address, file);
                break;
        }
    }

    /** Sends the header, then the 16 bytes of that file packet. */
    private void sendFilePacket(int[] header, int index, byte[] file) {
        int[] packet = Arrays.copyOf(header, header.length + 16);
        for (int i = 0; i < 16 && index * 16 + i < file.length; i++) {
            packet[header.length + i] = file[index * 16 + i];
        }
        reply(packet);
    }

    /** Hands one 20-byte packet, unused bytes 0, to decodeCommand. */
    private void reply(int... values) {
        byte[] packet = new byte[20];
        for (int i = 0; i < values.length && i < 20; i++) {
            packet[i] = (byte) values[i];
        }
        decodeCommand(packet);
    }

    @Override
    public MorSensorConnectionCallback getCallback() {
        return mCallback;
    }

    @Override
    public int getType() {
        return 0;
    }

    @Override
    public int getPacketSize() {
        return 20;
    }

    @Override
    public void startScanDevices() {
    }

    @Override
    public void stopScanDevices() {
    }

    @Override
    public void scanDevices(int timeout) {
    }

    @Override
    public Set<BluetoothDevice> getDefaultDevices() {
        return new HashSet<>();
    }

    @Override
    public boolean isScanning() {
        return false;
    }

    @Override
    public boolean connect(String address) {
        return true;
    }

    @Override
    public boolean isConnecting() {
        return true;
    }

    @Override
    public boolean disconnect() {
        return true;
    }
}
