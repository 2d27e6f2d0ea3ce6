package tw.org.raldetec.morsensor.sensor;

import android.util.Log;

import tw.org.raldetec.morsensor.MorSensor;

//0xA8
/**
 * The implementation of body infrared (PIR) detect sensor.
 *
 * <br><b>Sensor Data Description</b><br>
 * The raw 12-bit ADC reading is converted to a voltage.<br>
 * <br><b>Collector Usage</b>
 * <table border="1" cellspacing="0" cellpadding="5">
 *   <tr>
 *     <th>Value Index</th>
 *     <th>Each Value Meaning</th>
 *     <th>Minimum Value</th>
 *     <th>Maximum Value</th>
 *   </tr>
 *   <tr>
 *     <td>0</td>
 *     <td>Voltage of the PIR ADC</td>
 *     <td>0.0</td>
 *     <td>3.4</td>
 *   </tr>
 * </table>
 */
public final class PIRSensor extends MorSensor {
	private static final String TAG = "PIRSensor";

	public static final int SENSOR_TYPE_PIR = 0x0B;
	public static final int SENSOR_ID_0XA8 = 0xA8;
	public static final int SENSOR_MAX_LENGTH_RAW_VALUES_ARRAY_2 = 2;
	public static final int SENSOR_MAX_LENGTH_VALUES_ARRAY_1 = 1;
	public static final int[] SENSOR_LIBRARY_VERSION_1_0_0 = {1, 0, 0};

	@Override
	public int getID() {
		return SENSOR_ID_0XA8;
	}

	@Override
	public int getType() {
		return SENSOR_TYPE_PIR;
	}

	@Override
	public int getMaxLengthRawValuesArray() {
		return SENSOR_MAX_LENGTH_RAW_VALUES_ARRAY_2;
	}

	@Override
	public int getMaxLengthValuesArray() {
		return SENSOR_MAX_LENGTH_VALUES_ARRAY_1;
	}

	@Override
	public int[] getLibraryVersion() {
		return SENSOR_LIBRARY_VERSION_1_0_0;
	}

	/**
	 * -99999 means the sensor data has no defined resolution.
	 * @return     Get sensor resolution. The array index meaning follows
	 *             {@link #transformData(short[])} function returning value index.
	 */
	@Override
	public float[] getResolution() {
		float[] resolutions = {-99999.0f, -99999.0f, -99999.0f, -99999.0f, -99999.0f, -99999.0f, -99999.0f, -99999.0f, -99999.0f};
		return resolutions;
	}

	/**
	 * @return     Get sensor's maximum value.
	 *             The array index meaning follows {@link #transformData(short[])} function returning value index.
	 */
	@Override
	public float[] getMaxValue() {
		// The highest reachable reading, 4095 / 4096 * 3.3 ≈ 3.30 V, stays under this bound.
		float[] maxValue = {3.4f};
		return maxValue;
	}

	/**
	 * @return     Get sensor's minimum value.
	 *             The array index meaning follows {@link #transformData(short[])} function returning value index.
	 */
	@Override
	public float[] getMinValue() {
		float[] minValue = {0.0f};
		return minValue;
	}

	/**
	 * This sensor streams no file data. These methods only log and return -1, false, null or 0.
	 */
	@Override
	protected void setFileDataSize(int numberOfData) {
		Log.e(TAG, "This sensor does not have setFileDataSize() method.");
	}

	@Override
	protected boolean appendFileData(short[] rawValues, int startIndex) {
		Log.e(TAG, "This sensor does not have appendFileData() method.");
		return false;
	}

	@Override
	protected int checkForLostData() {
		Log.e(TAG, "This sensor does not have checkForLostData() method.");
		return -1;
	}

	@Override
	protected byte[] getFileData() {
		Log.e(TAG, "This sensor does not have getFileData() method.");
		return null;
	}

	@Override
	protected float getFileDataProgress() {
		Log.e(TAG, "This sensor does not have getFileDataProgress() method.");
		return 0;
	}

	@Override
	public float[] transformData(short[] rawValues) {
		// Index 2 is the high byte and index 3 the low byte of a 12-bit reading against 3.3 V.
		// Example: 8 and 0 give 2048 / 4096 * 3.3 = 1.65 V. Unlike AlcoholSensor, negative raw
		// bytes are not shifted by 256 here.
		float[] values = new float[SENSOR_MAX_LENGTH_VALUES_ARRAY_1];

		/**
		 * index: 0 to set the PIR voltage from the 12-bit ADC reading
		 */
		values[0] = (float) ((rawValues[2] * 256.0 + rawValues[3]) / 4096.0 * 3.3);

		// values is allocated with this same constant, so this only logs if the two ever diverge.
		if (values.length != SENSOR_MAX_LENGTH_VALUES_ARRAY_1) {
			Log.e(TAG, "Error: Mismatched max array size of Sensor ID " + getID() + "!");
		}

		return values;
	}
}
