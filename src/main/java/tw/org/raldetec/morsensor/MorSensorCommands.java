/*
 * Translates between MorSensor packets held as arrays of short values and logged, validated
 * actions on a SystemMorSensorManager. Encode checks an outgoing command's code and arguments,
 * then hands it to SendRawCommand, which passes it to the MorSensorConnection. Decode copies an
 * incoming packet into mRawData, switches on its first entry, updates static version and
 * sensor-list state on SystemMorSensorManager or on the matching MorSensor, and for some reports
 * dispatches an event through the manager. Both setters must run before Encode or Decode, because
 * every sensor-ID check and every send goes through those references.
 */
package tw.org.raldetec.morsensor;

import android.util.Log;

public final class MorSensorCommands {
    private final static String TAG = MorSensorCommands.class.getSimpleName();
    /**
     * Upper bound on packet entries; it sizes mRawData, and Decode copies at most this many
     * entries.
     */
    public final static int MAX_COMMAND_LENGTH = 20;

    /**
     * Command codes written at index 0 of an outgoing packet; Encode switches on them.
     */
    public static final byte OUT_ECHO = 0x01;
    public static final byte OUT_SENSOR_LIST = 0x02;
    public static final byte OUT_MORSENSOR_VERSION = 0x03;
    public static final byte OUT_FIRMWARE_VERSION = 0x04;
    public static final byte OUT_SENSOR_VERSION = 0x11;
    public static final byte OUT_REGISTER_CONTENT = 0x12;
    public static final byte OUT_LOST_SENSOR_DATA = 0x13;
    public static final byte OUT_TRANSMISSION_MODE = 0x14;
    public static final byte OUT_SET_TRANSMISSION_MODE = 0x21;
    /**
     * Argument values compared against command[2] of a SetTransmissionMode command.
     */
    public static final byte OUT_OUT_SET_TRANSMISSION_SINGLE = 0x00;
    public static final byte OUT_OUT_SET_TRANSMISSION_CONTINUOUS = 0x01;
    public static final byte OUT_STOP_TRANSMISSION = 0x22;
    public static final byte OUT_SET_REGISTER_CONTENT = 0x23;
    public static final byte OUT_MODIFY_LED_STATE = 0x31;
    /**
     * LED identifiers compared against command[1] of a ModifyLEDState command.
     */
    public static final byte OUT_OUT_MCU_LED_D2 = 0x01;
    public static final byte OUT_OUT_MCU_LED_D3 = 0x02;
    public static final byte OUT_OUT_COLOR_SENSOR_LED = 0x03;
    /**
     * LED states compared against command[2] of a ModifyLEDState command.
     */
    public static final byte OUT_OUT_OUT_OFF = 0x00;
    public static final byte OUT_OUT_OUT_ON = 0x01;
    /**
     * Codes above 0x7F need a cast to fit a signed byte, so 0xF1 is stored as -15.
     */
    public static final byte OUT_FILE_DATA_SIZE = (byte)0xF1;
    public static final byte OUT_FILE_DATA = (byte)0xF2;
    public static final byte OUT_SENSOR_DATA = (byte)0xF3;

    /**
     * Report codes matched against the first entry of an incoming packet once Decode has narrowed
     * it to a signed byte.
     */
    public static final byte IN_ECHO = 0x01;
    public static final byte IN_SENSOR_LIST = 0x02;
    public static final byte IN_MORSENSOR_VERSION = 0x03;
    public static final byte IN_FIRMWARE_VERSION = 0x04;
    public static final byte IN_SENSOR_VERSION = 0x11;
    public static final byte IN_REGISTOR_CONTENT = 0x12;
    public static final byte IN_LOST_SENSOR_DATA = 0x13;
    public static final byte IN_TRANSMISSION_MODE = 0x14;
    public static final byte IN_SET_TRANSMISSION_MODE = 0x21;
    /**
     * Mode values compared against values[2] of transmission-mode reports.
     */
    public static final byte IN_IN_SET_TRANSMISSION_SINGLE = 0x00;
    public static final byte IN_IN_SET_TRANSMISSION_CONTINUOUS = 0x01;
    public static final byte IN_STOP_TRANSMISSION = 0x22;
    public static final byte IN_IN_START = 0x01;
    public static final byte IN_IN_STOP = 0x02;
    public static final byte IN_SET_REGISTER_CONTENT = 0x23;
    public static final byte IN_MODIFY_LED_STATE = 0x31;
    /**
     * LED identifiers compared against values[1] of a ModifyLEDState report.
     */
    public static final byte IN_IN_MCU_LED_D2 = 0x01;
    public static final byte IN_IN_MCU_LED_D3 = 0x02;
    public static final byte IN_IN_COLOR_SENSOR_LED = 0x03;
    public static final byte IN_IN_IN_OFF = 0x00;
    public static final byte IN_IN_IN_ON = 0x01;
    public static final byte IN_FILE_DATA_SIZE = (byte)0xF1;
    public static final byte IN_FILE_DATA = (byte)0xF2;
    public static final byte IN_SENSOR_DATA = (byte)0xF3;
    /**
     * Error report code; the specific error is carried in values[1] and matched against the
     * following sub-codes.
     */
    public static final byte IN_ERROR = (byte)0xE1;
    public static final byte IN_IN_COMMAND_ID_ERROR = 0x01;
    public static final byte IN_IN_SENSOR_ID_ERROR = 0x02;
    public static final byte IN_IN_LED_ID_ERROR = 0x03;
    public static final byte IN_IN_CONTENT_ID_ERROR = 0x04;
    public static final byte IN_IN_STATE_ID_ERROR = 0x05;

    /**
     * Used for every sensor-ID lookup and for event dispatch; it must be set before Encode or
     * Decode runs.
     */
    private SystemMorSensorManager mManager;
    /**
     * Transport used by SendRawCommand; it must be set before any command is sent.
     */
    private MorSensorConnection mConnection;

    /**
     * Called by the owning code to wire this instance to its manager.
     */
    protected void setMorSensorManager(SystemMorSensorManager manager) {
        mManager = manager;
    }

    /**
     * Called by the owning code to wire this instance to its connection.
     */
    protected void setMorSensorConnection(MorSensorConnection connection) {
        mConnection = connection;
    }


    /**
     * Set when the sensor list report has been received and processed.
     */
    protected boolean mIsSensorListReady = false;

    /**
     * Set when the MorSensor version report has been received.
     */
    protected boolean mIsMorSensorVersionReady = false;

    /**
     * Set when the firmware version report has been received.
     */
    protected boolean mIsFirmwareVersionReady = false;

    /**
     * Set when a sensor version report has been received for a sensor in the sensor list.
     */
    protected boolean mIsSensorFirmwareVersionReady = false;

    /**
     * Raw Data from the incoming command
     */
    protected short[] mRawData = new short[MAX_COMMAND_LENGTH];


    /**
     * Encode output command to the corresponding output packet.
     * @param command the command to send to the hardware.
     */
    protected void Encode(short[] command) {
        // Each recognised code is logged and, where it names a sensor, checked against the
        // manager; an early return means nothing is sent, while a break falls through to
        // SendRawCommand.
        switch (command[0]) {
            case OUT_ECHO:
                Log.i(TAG, "o0x01: Send an Echo command!");
                break;

            case OUT_SENSOR_LIST:
                Log.i(TAG, "o0x02: Send a RetrieveSensorList command!");
                break;

            case OUT_MORSENSOR_VERSION:
                Log.i(TAG, "o0x03: Send a RetrieveMorSensorVersion command!");
                break;

            case OUT_FIRMWARE_VERSION:
                Log.i(TAG, "o0x04: Send a RetrieveFirmwareVersion command!");
                break;

            case OUT_SENSOR_VERSION:
                Log.i(TAG, "o0x11: Send a RetrieveSensorVersion command!");
                {
                    // A sensor ID that the manager cannot resolve aborts the command, so commands
                    // are only sent for sensors the manager knows.
                    int sensorID = command[1];
                    if (mManager.getDefaultSensorById(sensorID) == null) {
                        Log.i(TAG, "Error: Sensor ID " + sensorID + " is not in the sensor list");
                        return;
                    }
                }
                break;

            case OUT_REGISTER_CONTENT:
                Log.i(TAG, "o0x12: Send a RetrieveRegisterContent command!");
                {
                    int sensorID = command[1];
                    if (mManager.getDefaultSensorById(sensorID) == null) {
                        Log.i(TAG, "Error: Sensor ID " + sensorID + " is not in the sensor list");
                        return;
                    }
                }
                break;

            case OUT_LOST_SENSOR_DATA:
                Log.i(TAG, "o0x13: Send a RetrieveLostSensorData command!");
                {
                    int sensorID = command[1];
                    if (mManager.getDefaultSensorById(sensorID) == null) {
                        Log.i(TAG, "Error: Sensor ID " + sensorID + " is not in the sensor list");
                        return;
                    }
                }
                break;

            case OUT_TRANSMISSION_MODE:
                Log.i(TAG, "o0x14: Send a RetrieveTransmissionMode command!");
                {
                    int sensorID = command[1];
                    if (mManager.getDefaultSensorById(sensorID) == null) {
                        Log.i(TAG, "Error: Sensor ID " + sensorID + " is not in the sensor list");
                        return;
                    }
                }
                break;

            case OUT_SET_TRANSMISSION_MODE:
                Log.i(TAG, "o0x21: Send a SetTransmissionMode command!");
                {
                    int sensorID = command[1];
                    // The mode is read before the sensor check but used only after it passes.
                    int mode = command[2];
                    if (mManager.getDefaultSensorById(sensorID) == null) {
                        Log.i(TAG, "Error: Sensor ID " + sensorID + " is not in the sensor list");
                        return;
                    }
                    // An unrecognised mode is only logged; there is no return, so the command is
                    // still sent after this block.
                    if ((mode != OUT_OUT_SET_TRANSMISSION_SINGLE) &&
                            (mode != OUT_OUT_SET_TRANSMISSION_CONTINUOUS)) {
                        Log.i(TAG, "Error: Mode " + String.format("0x%02X", mode) +
                                " is an unrecognized mode");
                    }
                }
                break;

            case OUT_STOP_TRANSMISSION:
                Log.i(TAG, "o0x22: Send a StopTransmission command!");
                {
                    int sensorID = command[1];
                    if (mManager.getDefaultSensorById(sensorID) == null) {
                        Log.i(TAG, "Error: Sensor ID " + sensorID + " is not in the sensor list");
                        return;
                    }
                }
                break;

            case OUT_SET_REGISTER_CONTENT:
                Log.i(TAG, "o0x23: Send a SetRegisterContent command!");
                {
                    int sensorID = command[1];
                    if (mManager.getDefaultSensorById(sensorID) == null) {
                        Log.i(TAG, "Error: Sensor ID " + sensorID + " is not in the sensor list");
                        return;
                    }
                }
                break;

            case OUT_MODIFY_LED_STATE:
                Log.i(TAG, "o0x31: Send a ModifyLEDState command!");
                {
                    int LEDID = command[1];
                    int mode = command[2];
                    // An unrecognised LED ID returns before sending, so only the three listed LEDs
                    // can be addressed.
                    if ((LEDID != OUT_OUT_MCU_LED_D2) && (LEDID != OUT_OUT_MCU_LED_D3) &&
                            (LEDID != OUT_OUT_COLOR_SENSOR_LED)) {
                        Log.i(TAG, "Error: LED ID " + String.format("0x%02X", LEDID) +
                                " is an unrecognized ID");
                        return;
                    }
                    // An unrecognised LED state is only logged, and the command is still sent.
                    if ((mode != OUT_OUT_OUT_ON) && (mode != OUT_OUT_OUT_OFF)) {
                        Log.i(TAG, "Error: Mode " + String.format("0x%02X", mode) +
                                " is an unrecognized mode");
                    }
                }
                break;

            case OUT_FILE_DATA_SIZE:
                Log.i(TAG,"o0xF1: Send a RetrieveFileDataSize command!");
                {
                    int sensorID = command[1];
                    if (mManager.getDefaultSensorById(sensorID) == null) {
                        Log.i(TAG, "Error: Sensor ID " + sensorID + " is not in the sensor list");
                        return;
                    }
                }
                break;

            case OUT_FILE_DATA:
                Log.i(TAG, "o0xF2: Send a RetrieveFileData command!");
                {
                    int sensorID = command[1];
                    if (mManager.getDefaultSensorById(sensorID) == null) {
                        Log.i(TAG, "Error: Sensor ID " + sensorID + " is not in the sensor list");
                        return;
                    }
                }
                break;

            case OUT_SENSOR_DATA:
                Log.i(TAG, "o0xF3:Send a RetrieveSensorData command!");
                {
                    int sensorID = command[1];
                    if (mManager.getDefaultSensorById(sensorID) == null) {
                        Log.i(TAG, "Error: Sensor ID " + sensorID + " is not in the sensor list");
                        return;
                    }
                }
                break;

            // Unknown codes are logged in hexadecimal and dropped without reaching the connection.
            default:
                Log.e(TAG, "Error: Incorrect output command! 0x" + String.format("%02X", command[0]));
                return;
        }

        // Reached only through a break, that is, once the code is recognised and any sensor ID was
        // found.
        SendRawCommand(command);
    }


    /**
     * Sends the given data directly to the MorSensor over the current connection.
     * @param command The data to be communicated to the MorSensor
     */
    protected void SendRawCommand(short[] command) {
        // Passes the array unchanged and unchecked, so callers that skip Encode bypass all
        // validation.
        mConnection.sendPacket(command);
    }

    /**
     * Given an input packet, decode its contents, log them and store or dispatch
     * the information carried by the packet.
     * @param values The raw packet
     */
    protected void Decode(short[] values) {

        // Keeps the latest packet in mRawData; entries past 20 are dropped, and a shorter packet
        // leaves the old tail of the buffer in place.
        System.arraycopy(values, 0, mRawData, 0, Math.min(values.length, mRawData.length));

        // Narrowing to byte sign-extends high codes so they match the byte constants: an unsigned
        // 241 (0xF1) becomes -15, which equals IN_FILE_DATA_SIZE.
        short commandCode = (short)(byte)values[0];

        // Text built for the log, which is also handed to dispatched events.
        String note;
        int sensorID;

        switch (commandCode) {
            case IN_ECHO:
                note = "i0x01: Echo report";
                Log.i(TAG, note);
                break;

            case IN_SENSOR_LIST:
                note = "i0x02: " + values[1] + " sensors discovered!";
                Log.i(TAG, note);
                {
                    // values[1] holds the sensor count and the IDs follow from values[2].
                    int numSensors = values[1];

                    // The loop stops at the stated count or at the end of the array, whichever
                    // comes first; a count of 3 in a 4-entry packet reads only values[2] and
                    // values[3].
                    for (int i = 0; i < numSensors && i + 2 < values.length; i++) {
                        boolean singleFlag = true;
                        int listedID = values[i+2];
                        // An ID the manager can already resolve is treated as a duplicate and not
                        // added again.
                        if (mManager.getDefaultSensorById(listedID) != null) {
                            Log.i(TAG, "Warning: Duplicate sensor ID " + listedID +
                                    ". Skip it!");
                            singleFlag = false;
                        }

                        if (singleFlag) {
                            boolean supportFlag = false;
                            // Only IDs found in the manager's supported list are added; the
                            // supported MorSensor object itself is placed into the static full
                            // list.
                            for (MorSensor s : mManager.getSupportSensorList()) {
                                if (listedID == s.getID()) {
                                    Log.i(TAG, "Found Sensor ID " + listedID +
                                            ". Add into sFullMorSensorList!");
                                    // The list is static, so it is shared by every instance and is
                                    // not cleared here.
                                    SystemMorSensorManager.sFullMorSensorList.add(s);
                                    supportFlag = true;
                                    break;
                                }
                            }
                            if (! supportFlag) {
                                Log.i(TAG,"Warning: Found Sensor ID " + listedID +
                                        ", but not supported by the library!");
                            }
                        }
                    }
                    // Set even when the count is zero or no sensor is supported, so it means the
                    // report was processed, not that sensors exist.
                    mIsSensorListReady = true;
                }
                break;

            case IN_MORSENSOR_VERSION:
                note = "i0x03: MorSensor Version " + values[1] + "." + values[2] + "." +
                        values[3] ;
                Log.i(TAG, note);
                // Major, minor and patch are stored in the manager's static array, which other
                // instances can also see.
                SystemMorSensorManager.sMorSensorVersion[0] = values[1];
                SystemMorSensorManager.sMorSensorVersion[1] = values[2];
                SystemMorSensorManager.sMorSensorVersion[2] = values[3];
                mIsMorSensorVersionReady = true;
                break;

            case IN_FIRMWARE_VERSION:
                note = "i0x04: Firmware Version " + values[1] + "." + values[2] + "." +
                        values[3];
                Log.i(TAG, note);
                // Stored the same way as the MorSensor version, but in the static firmware-version
                // array.
                SystemMorSensorManager.sFirmwareVersion[0] = values[1];
                SystemMorSensorManager.sFirmwareVersion[1] = values[2];
                SystemMorSensorManager.sFirmwareVersion[2] = values[3];
                mIsFirmwareVersionReady = true;
                break;

            case IN_REGISTOR_CONTENT:
                // The register address is the high byte times 256 plus the low byte: values[2]=1
                // and values[3]=42 give 298, which is logged as 012A.
                note = "i0x12: Sensor ID " + values[1] + " RegisterAddress " +
                        String.format("%04X", values[2] * 256 + values[3]) + " Content size " +
                        values[4] + " Contents: " + values[5];
                // values[4] is the content size; values[5] is already in the note, so the loop
                // adds values[6] onward. A size of 3 logs values[5], values[6] and values[7], and
                // the loop also stops at the end of the array.
                for (int i = 1; i < values[4] && 5 + i < values.length; i++) {
                    note += ", " + values[5+i];
                }
                Log.i(TAG,note);
                // A value of 255 in the address high byte, address low byte or size is treated as
                // an error report: it is logged and nothing is dispatched.
                if ((values[2] != 0xFF) && (values[3] != 0xFF) && (values[4] != 0xFF)) {
                    sensorID = values[1];
                    if (mManager.getDefaultSensorById(sensorID) == null) {
                        Log.i(TAG, "Error: Sensor ID " + sensorID + " is not in the sensor list");
                        return;
                    }
                    // The whole packet goes to the manager, so listeners read the register bytes
                    // from values themselves.
                    mManager.dispatchMorSensorEvent(commandCode, sensorID, values, note);
                } else {
                    Log.e(TAG, "Error: Retreived register contant Reg.addr[H] " +
                            values[2] + " Reg.addr[L] " + values[3] + " ContentSize " + values[4]);
                    return;
                }
                break;

            case IN_LOST_SENSOR_DATA:
                note = "i0x13: Sensor ID " + values[1];
                note += " Data " + values[2];
                // Fixed indexes 2 to 17 are read without a length check, so this report needs at
                // least 18 entries.
                for (int i = 3; i < 18; i++) {
                    note += ", " + values[i];
                }
                Log.i(TAG, note);
                // The sensor check runs after logging, so reports for unknown sensors are logged
                // but not dispatched.
                sensorID = values[1];
                if (mManager.getDefaultSensorById(sensorID) == null) {
                    Log.i(TAG, "Error: Sensor ID " + sensorID + " is not in the sensor list");
                    return;
                }
                mManager.dispatchMorSensorEvent(commandCode, sensorID, values, note);
                break;

            case IN_TRANSMISSION_MODE:
                note = "i0x14: Sensor ID " + values[1] + " TransMode ";
                // An unknown mode logs an error and returns before the sensor check and before
                // dispatch.
                if (values[2] == IN_IN_SET_TRANSMISSION_SINGLE) {
                    note += "single";
                } else if (values[2] == IN_IN_SET_TRANSMISSION_CONTINUOUS) {
                    note += "continuous";
                } else {
                    Log.e(TAG, "Error: unrecognized transmission mode! " + values[2]);
                    return;
                }
                Log.i(TAG,note);
                sensorID = values[1];
                if (mManager.getDefaultSensorById(sensorID) == null) {
                    Log.i(TAG, "Error: Sensor ID " + sensorID + " is not in the sensor list");
                    return;
                }
                mManager.dispatchMorSensorEvent(commandCode, sensorID, values, note);
                break;

            case IN_SENSOR_VERSION:
                note = "i0x11: Sensor ID " + values[1] + " Version " + values[2] + "." +
                        values[3] + "." + values[4];
                Log.i(TAG, note);
                sensorID = values[1];
                // The reported version is written into the matching sensor's own array; an unknown
                // ID logs and returns without setting the ready flag.
                MorSensor sensor = mManager.getDefaultSensorById(sensorID);
                if (sensor != null) {
                    sensor.mFirmwareVersion[0] = values[2];
                    sensor.mFirmwareVersion[1] = values[3];
                    sensor.mFirmwareVersion[2] = values[4];
                } else {
                    Log.e(TAG, "Error: Sensor ID " + sensorID + " is not in the sensor list");
                    return;
                }
                // Set for any single known sensor, so it does not show that every listed sensor
                // has reported.
                mIsSensorFirmwareVersionReady = true;

                break;

            case IN_SET_TRANSMISSION_MODE:
                note = "i0x21: Sensor ID " + values[1] + " TransMode ";
                // Any value other than single is logged as continuous; this report, like the next
                // two, is only logged and never dispatched.
                if (values[2] == IN_IN_SET_TRANSMISSION_SINGLE)
                    note += "single";
                else
                    note += "continuous";
                Log.i(TAG, note);
                sensorID = values[1];
                // An unknown sensor is only logged here; there is no return, and nothing follows.
                if (mManager.getDefaultSensorById(sensorID) == null) {
                    Log.i(TAG, "Error: Sensor ID " + sensorID + " is not in the sensor list");
                }
                break;

            case IN_STOP_TRANSMISSION:
                note = "i0x22: Sensor ID " + values[1] + " stop transmission";
                Log.i(TAG, note);
                sensorID = values[1];
                if (mManager.getDefaultSensorById(sensorID) == null) {
                    Log.i(TAG, "Error: Sensor ID " + sensorID + " is not in the sensor list");
                }
                break;

            case IN_SET_REGISTER_CONTENT:
                note = "i0x23: Sensor ID " + values[1] +" RegisterAddress " +
                        String.format("%04X", values[2] * 256 + values[3]);
                Log.i(TAG, note);
                sensorID = values[1];
                if (mManager.getDefaultSensorById(sensorID) == null) {
                    Log.i(TAG, "Error: Sensor ID " + sensorID + " is not in the sensor list");
                }
                break;

            case IN_MODIFY_LED_STATE:
                note = "i0x31:Sensor ID " + values[1];
                // values[1] holds the LED ID and values[2] its state; any state other than off is
                // logged as on, and an unknown LED adds nothing to the note.
                switch (values[1]) {
                    case IN_IN_MCU_LED_D2:
                        if (values[2] == IN_IN_IN_OFF)
                            note += " MCU_LED_D2 Off";
                        else
                            note += " MCU_LED_D2 On";
                        break;
                    case IN_IN_MCU_LED_D3:
                        if (values[2] == IN_IN_IN_OFF)
                            note += " MCU_LED_D3 Off";
                        else
                            note += " MCU_LED_D3 On";
                        break;
                    case IN_IN_COLOR_SENSOR_LED:
                        if (values[2] == IN_IN_IN_OFF)
                            note += " ColorSensorLED Off";
                        else
                            note += " ColorSensorLED On";
                        break;
                    default:
                        break;
                }
                Log.i(TAG,note);
                break;

            case IN_FILE_DATA_SIZE:
                // Size is the high byte times 256 plus the low byte: values[2]=2 and values[3]=16
                // give 528.
                note = "i0xF1: Sensor ID " + values[1] + " DataSize " + (values[2] * 256 + values[3]);
                Log.i(TAG,note);
                sensorID = values[1];
                if (mManager.getDefaultSensorById(sensorID) == null) {
                    Log.i(TAG, "Error: Sensor ID " + sensorID + " is not in the sensor list");
                    return;
                }
                mManager.dispatchMorSensorEvent(commandCode, sensorID, values, note);
                break;

            case IN_FILE_DATA:
                note = "i0xF2:Sensor ID " + values[1];
                // The index is built from two bytes the same way as the size report.
                note += " Index " + (values[2] * 256 + values[3]);
                note += " Data " + values[4];
                // Reads through values[19] without a length check, so the packet must hold the
                // full 20 entries.
                for (int i = 5; i < 20; i++) {
                    note += ", " + values[i];
                }
                Log.i(TAG,note);
                sensorID = values[1];
                if (mManager.getDefaultSensorById(sensorID) == null) {
                    Log.i(TAG, "Error: Sensor ID " + sensorID + " is not in the sensor list");
                    return;
                }
                mManager.dispatchMorSensorEvent(commandCode, sensorID, values, note);
                break;

            case IN_SENSOR_DATA:
                note = "i0xF3: Sensor ID " + values[1] +
                        " Data " + values[2];
                // Reads values[2] through values[19] without a length check, so the packet must
                // hold the full 20 entries.
                for (int i = 3; i < 20; i++) {
                    note += ", " + values[i];
                }
                Log.i(TAG,note);
                sensorID = values[1];
                if (mManager.getDefaultSensorById(sensorID) == null) {
                    Log.i(TAG, "Error: Sensor ID " + sensorID + " is not in the sensor list");
                    return;
                }
                // Dispatched only for sensors the manager resolves; listeners receive the full
                // packet and the log note.
                mManager.dispatchMorSensorEvent(commandCode, sensorID, values, note);
                break;

            case IN_ERROR:
                // The error sub-code is only logged; no state changes and nothing is dispatched.
                int errCode = values[1];
                switch (errCode) {
                    case IN_IN_COMMAND_ID_ERROR:
                        Log.i(TAG, "i0xE1 0x01: Command ID Error");
                        break;
                    case IN_IN_SENSOR_ID_ERROR:
                        Log.i(TAG, "i0xE1 0x02: Sensor ID Error");
                        break;
                    case IN_IN_LED_ID_ERROR:
                        Log.i(TAG, "i0xE1 0x03: LED ID Error");
                        break;
                    case IN_IN_CONTENT_ID_ERROR:
                        Log.i(TAG, "i0xE1 0x04: Content Error");
                        break;
                    case IN_IN_STATE_ID_ERROR:
                        Log.i(TAG, "i0xE1 0x05: State Error");
                        break;
                    default:
                        Log.i(TAG, "Warning: " + errCode +
                                " is an unrecognized error code!");

                }
                break;

            default:
                // The code is printed in signed decimal after narrowing, so an unsigned 0xE2
                // appears as -30.
                Log.i(TAG, "Warning: " + commandCode +
                        " is an unrecognized report command!");
                break;
        }
    }
}
