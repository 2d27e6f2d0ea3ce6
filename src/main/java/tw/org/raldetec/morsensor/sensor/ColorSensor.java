package tw.org.raldetec.morsensor.sensor;

import android.util.Log;

import tw.org.raldetec.morsensor.MorSensor;
import tw.org.raldetec.morsensor.MorSensorCommands;

//0x52
/**
 * The implementation of color sensor.
 *
 * <br><b>Sensor Data Description</b><br>
 * This sensor reports the red, green, and blue light values.<br>
 * Red: {0 ~ 255}, Green: {0 ~ 255}, Blue: {0 ~ 255}, RGB value.<br>
 * <br><b>Collector Usage</b>
 * <table border="1" cellspacing="0" cellpadding="5">
 *   <tr>
 *     <th>Value Index</th>
 *     <th>Each Value Meaning</th>
 *     <th>Minimum Value</th>
 *     <th>Maximum Value</th>
 *     <th>Attention</th>
 *   </tr>
 *   <tr>
 *     <td>0</td>
 *     <td>Red</td>
 *     <td rowspan="3">0.0</td>
 *     <td rowspan="3">255.0</td>
 *     <td rowspan="3">Call setCalibration() to scale the next reading to 255 on every channel.
 *     turnOnLED() and turnOffLED() control the LED.</td>
 *   </tr>
 *   <tr>
 *     <td>1</td>
 *     <td>Green</td>
 *   </tr>
 *   <tr>
 *     <td>2</td>
 *     <td>Blue</td>
 *   </tr>
 * </table>
 */
public final class ColorSensor extends MorSensor {
	private static final String TAG = "ColorSensor";

	public static final int SENSOR_TYPE_COLOR = 0x04;
	public static final int SENSOR_ID_0X52 = 0x52;
	public static final int SENSOR_MAX_LENGTH_RAW_VALUES_ARRAY_16 = 16;
	public static final int SENSOR_MAX_LENGTH_VALUES_ARRAY_3 = 3;
	public static final int[] SENSOR_LIBRARY_VERSION_1_0_0 = {1, 0, 0};

	/**
	 * Whether the next reading should be used for calibration.
	 */
	private static boolean calibration = false;

	/**
	 * Scale factors applied to each color channel.
	 */
	private static float redCalibration = 1;
	private static float greenCalibration = 1;
	private static float blueCalibration = 1;

	/**
	 * Packed 0xRRGGBB of the last reading. It is static and written only by transformData.
	 */
	private static int color;

	@Override
	public int getID() {
		return SENSOR_ID_0X52;
	}

	@Override
	public int getType() {
		return SENSOR_TYPE_COLOR;
	}

	@Override
	public int getMaxLengthRawValuesArray() {
		return SENSOR_MAX_LENGTH_RAW_VALUES_ARRAY_16;
	}

	@Override
	public int getMaxLengthValuesArray() {
		return SENSOR_MAX_LENGTH_VALUES_ARRAY_3;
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
	 * The maximum of the RGB value, 255 -> 255 -> 255;
	 * @return     Get sensor's maximum value.
	 *             The array index meaning follows {@link #transformData(short[])} function returning value index.
	 */
	@Override
	public float[] getMaxValue() {
		float[] maxValue = {255f, 255f, 255f};
		return maxValue;
	}

	/**
	 * The minimum of the RGB value, 0 -> 0 -> 0;
	 * @return     Get sensor's minimum value.
	 *             The array index meaning follows {@link #transformData(short[])} function returning value index.
	 */
	@Override
	public float[] getMinValue() {
		float[] minValue = {0f, 0f, 0f};
		return minValue;
	}

	/**
	 * Turn the LED on or off through modifyLEDState().
	 */
	public void turnOnLED() {
		modifyLEDState(MorSensorCommands.OUT_OUT_COLOR_SENSOR_LED, MorSensorCommands.OUT_OUT_OUT_ON);
	}
	public void turnOffLED() {
		modifyLEDState(MorSensorCommands.OUT_OUT_COLOR_SENSOR_LED, MorSensorCommands.OUT_OUT_OUT_OFF);
	}

	/**
	 * Use the next reading to calibrate every channel to 255.
	 */
	public void setCalibration() {
		// Static flag, so calibrating through any instance affects the next reading of every
		// instance.
		calibration = true;
	}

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
		float[] values = new float[SENSOR_MAX_LENGTH_VALUES_ARRAY_3];

		// The channels come from raw indices 3, 5 and 7. The even slots between them are not read.
		values[0] = rawValues[3];
		values[1] = rawValues[5];
		values[2] = rawValues[7];

		if(calibration == true) {

			/*Scale each channel so that the current reading maps to 255. A channel that reads 0
			 * keeps its factor, since no factor maps 0 to 255.
			 */
			redCalibration = (values[0] > 0) ? 255 / values[0] : redCalibration;
			// Example: a green reading of 200 gives 1.275, so that same reading scales to 255
			// until the next calibration.
			greenCalibration = (values[1] > 0) ? 255 / values[1] : greenCalibration;
			blueCalibration = (values[2] > 0) ? 255 / values[2] : blueCalibration;
			// Cleared here so that one setCalibration() call uses exactly one reading.
			calibration = false;
		}

		// The factors start at 1, so readings pass through unchanged until the first calibration.
		values[0] = values[0] * redCalibration;
		values[1] = values[1] * greenCalibration;
		values[2] = values[2] * blueCalibration;

		if(values[0] > 255){
			values[0] = 255f;
		}
		if(values[1] > 255){
			values[1] = 255f;
		}
		if(values[2] > 255){
			values[2] = 255f;
		}

		// Each channel is masked to 8 bits. Example: 255, 128, 0 packs to 0xFF8000.
		color = (((int) values[0] & 0xFF) << 16) + (((int) values[1] & 0xFF) << 8) + ((int) values[2] & 0xFF);

		if (values.length != SENSOR_MAX_LENGTH_VALUES_ARRAY_3) {
			Log.e(TAG, "Error: Mismatched max array size of Sensor ID " + getID() + "!");
		}

		return values;
	}
}
