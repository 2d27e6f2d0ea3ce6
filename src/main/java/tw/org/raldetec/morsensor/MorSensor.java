/*
 * Base class for every sensor type: it turns user requests into 20-slot short command arrays and
 * passes them to a shared MorSensorCommands object for encoding. Subclasses supply the sensor ID,
 * value ranges, file-data buffering and the conversion of raw values to floats. The command object
 * must be stored through getMorSensorCommands before any command method or readRawData runs, since
 * each of them dereferences mCommands. Unused slots hold -1, and each builder also writes -1
 * directly after its last field.
 */
package tw.org.raldetec.morsensor;

import android.util.Log;

import tw.org.raldetec.morsensor.sensor.AlcoholSensor;
import tw.org.raldetec.morsensor.sensor.ColorSensor;
import tw.org.raldetec.morsensor.sensor.IMUSensor;
import tw.org.raldetec.morsensor.sensor.MEMSMicSensor;
import tw.org.raldetec.morsensor.sensor.PIRSensor;
import tw.org.raldetec.morsensor.sensor.SpO2Sensor;
import tw.org.raldetec.morsensor.sensor.THSensor;
import tw.org.raldetec.morsensor.sensor.UVSensor;

/**
 * Super class of all sensor classes.
 * 
 * Define variables and functions which are available no matter what sensor type.
 * 
 */

public abstract class MorSensor {
	
	// Debugging TAG constants
	private static final String TAG = "MorSensor";
	
	// Command interface used to talk to the sensor
	private MorSensorCommands mCommands;
	/**
	 * Settings: sensor type __ transmission mode __ reporting mode
	 */
	// Sensor type
	public static final int SENSOR_TYPE_ALL = -1;
	
	// Reporting mode
	public static final int REPORTING_MODE_ONCE = 0;
	public static final int REPORTING_MODE_CONTINUOUS = 1;
	
	/**
	 * Everything about firmware is saved and processed in this variable.
	 */
	// Firmware version
	protected int[] mFirmwareVersion = {0, 0, 0};

	/**
	 * Despite its name, this stores the command interface rather than returning it, and it is the
	 * only place mCommands is set.
	 */
	protected void getMorSensorCommands(MorSensorCommands commands){
		mCommands = commands;
	}

	public abstract int getID();
	public abstract int getType();
	public abstract int getMaxLengthRawValuesArray();
	public abstract int getMaxLengthValuesArray();
	
	/**
	 * This function is open for user.
	 * @return If version = a.b.c, return values = {a, b, c}.
	 */
	public abstract int[] getLibraryVersion();

	public int[] getFirmwareVersion(){
		// Returns the field itself, so a caller that writes into the array changes the stored
		// version.
		return mFirmwareVersion;
	}

	public abstract float[] getResolution();
	public abstract float[] getMaxValue();
	public abstract float[] getMinValue();

	/**
	 * The following methods are for local use only!
	 */
	protected abstract void setFileDataSize(int fileSize);
	protected abstract boolean appendFileData(short dataByteArray[], int length);
	protected abstract int checkForLostData();
	protected abstract byte[] getFileData();
	protected abstract float getFileDataProgress();

	/**
	 * Functions that deal with MCU commands and return values
	 */
	// Start retrieving sensor data
	public void getData() {
		short[] command = { -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
		// IDs in the first group get an OUT_SENSOR_DATA request, and the second group gets an
		// OUT_FILE_DATA_SIZE request instead. An unknown ID logs an error and returns before
		// Encode, so nothing is sent.
		switch(getID()){
			case ColorSensor.SENSOR_ID_0X52:
			case THSensor.SENSOR_ID_0X80:
			case AlcoholSensor.SENSOR_ID_0XA2:
			case PIRSensor.SENSOR_ID_0XA8:
			case UVSensor.SENSOR_ID_0XC0:
			case IMUSensor.SENSOR_ID_0XD0:
				command[0] = MorSensorCommands.OUT_SENSOR_DATA;
				command[1] = (short) getID();
				command[2] = -1;
				Log.i(TAG, "Encode: Sensor ID: " + getID() + " retrieve sensor data.");
			break;
			case SpO2Sensor.SENSOR_ID_0XA0:
			case MEMSMicSensor.SENSOR_ID_0XA4:
				command[0] = MorSensorCommands.OUT_FILE_DATA_SIZE;
				command[1] = (short) getID();
				command[2] = -1;
				Log.i(TAG, "Encode: Sensor ID: " + getID() + " retrieve file data size.");
			break;
			default:
				command[0] = MorSensorCommands.OUT_SENSOR_DATA;
				command[1] = (short) getID();
				command[2] = -1;
				Log.i(TAG, "Error: Sensor ID: " + getID() + " does not exist!");
				return;
		}
		mCommands.Encode(command);
	}

	public void setTransMode(int tranmode) {
		// Set individual sensor. 
		short[] command = { -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
		command[0] = MorSensorCommands.OUT_SET_TRANSMISSION_MODE;
		command[1] = (short) getID();
		// The mode is narrowed to short with no range check.
		command[2] =  (short)tranmode;
		command[3] = -1;
		mCommands.Encode(command);
	}

	public void getTransMode()
	{
		short[] command = { -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
		command[0] = MorSensorCommands.OUT_TRANSMISSION_MODE;
		command[1] = (short) getID();
		command[2] = -1;
		mCommands.Encode(command);
	}

	public void stopData() {
		short[] command = { -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
		command[0] = MorSensorCommands.OUT_STOP_TRANSMISSION;
		command[1] = (short) getID();
		command[2] = -1;
		mCommands.Encode(command);
	}

	public void modifyLEDState(int ledno, int ledstate) {
		short[] command = { -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
		command[0] = MorSensorCommands.OUT_MODIFY_LED_STATE;
		// The LED number takes the slot that other commands use for the sensor ID.
		command[1] = (short) ledno;
		command[2] =  (short)ledstate;
		command[3] = -1;
		mCommands.Encode(command);
	}

	public float[] transformData(byte[] input){
		short[] data = new short[input.length];
		for(int i = 0; i < input.length; i++){
			// Java bytes are signed, so negative values are shifted by 256 into the unsigned range
			// 0..255. For example, byte -1 becomes 255, while 0x7F stays 127.
			data[i] = (input[i] >= 0)?input[i]:(short)(input[i] + 256);
		}
		return transformData(data);
	}
	public abstract float[] transformData(short[] input);

	public void getRegisterContent(int address){
		short[] command = { -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
		command[0] = MorSensorCommands.OUT_REGISTER_CONTENT;
		command[1] = (short) getID();
		// Splits the address into two bytes. For example, 0x1234 gives a high byte of 0x12 (18)
		// and a low byte of 0x34 (52).
		command[2] = (short) (address / 0x0100);// high byte
		command[3] = (short) (address % 0x0100);// low byte
		command[4] = -1;
		mCommands.Encode(command);
	}
	
	public void setRegisterContent(int address, int[] content){
		short[] command = { -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
		// Up to 15 values fill slots 5 through 19, the last slot of the 20-element array.
		if(content.length <= 15){
			command[0] = MorSensorCommands.OUT_SET_REGISTER_CONTENT;
			command[1] = (short) getID();
			command[2] = (short) (address / 0x0100);// high byte
			command[3] = (short) (address % 0x0100);// low byte
			command[4] = (short) content.length;
			for(int i = 0; i < content.length; i++){
				command[5 + i] = (short) content[i];
			}
		}
		else{
			Log.i(TAG, "Error: too much register contents! (at most 15)");
		}
		// This line runs even when the content is rejected, and in that case the command is still
		// all -1.
		mCommands.Encode(command);
	}

	public void sendCustomCommand(short[] command){
		Log.e(TAG, "Send custom command!");
		// Skips the builders and passes the caller's array to SendRawCommand as given.
		mCommands.SendRawCommand(command);
	}

	public void readRawData(short[] RawData){
		// Copies the whole shared raw buffer, so RawData must be at least as long as
		// mCommands.mRawData, or arraycopy throws IndexOutOfBoundsException.
		System.arraycopy(mCommands.mRawData, 0, RawData, 0, mCommands.mRawData.length);
	}
}
