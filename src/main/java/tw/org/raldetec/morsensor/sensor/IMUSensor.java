package tw.org.raldetec.morsensor.sensor;

import android.util.Log;

import tw.org.raldetec.morsensor.MorSensor;

//0xD0
/**
 * The implementation of the IMU sensor.
 *
 * <br><b>Sensor Data Description</b><br>
 * The sensor reports nine values, three per axis group.
 * <br><br><b>Collector Usage</b>
 * <table border="1" cellspacing="0" cellpadding="5">
 *   <tr>
 *     <th>Value Index</th>
 *     <th>Scale</th>
 *     <th>Minimum Value</th>
 *     <th>Maximum Value</th>
 *   </tr>
 *   <tr>
 *     <td>0 ~ 2</td>
 *     <td>raw / 32.8</td>
 *     <td>-1000</td>
 *     <td>1000</td>
 *   </tr>
 *   <tr>
 *     <td>3 ~ 5</td>
 *     <td>raw / 4096</td>
 *     <td>-8</td>
 *     <td>8</td>
 *   </tr>
 *   <tr>
 *     <td>6 ~ 8</td>
 *     <td>raw / 3.41 / 100 (Z axis negated)</td>
 *     <td>-1.2</td>
 *     <td>1.2</td>
 *   </tr>
 * </table>
 */
public final class IMUSensor extends MorSensor {
	private static final String TAG = "IMUSensor";

	public static final int SENSOR_TYPE_IMU = 0x01;
	public static final int SENSOR_ID_0XD0 = 0xD0;
	public static final int SENSOR_MAX_LENGTH_RAW_VALUES_ARRAY_18 = 18;
	public static final int SENSOR_MAX_LENGTH_VALUES_ARRAY_9 = 9;
	public static final int[] SENSOR_LIBRARY_VERSION_1_0_0 = {1, 0, 0};

	@Override
	public int getID() {
		return SENSOR_ID_0XD0;
	}

	@Override
	public int getType() {
		return SENSOR_TYPE_IMU;
	}

	@Override
	public int getMaxLengthRawValuesArray() {
		return SENSOR_MAX_LENGTH_RAW_VALUES_ARRAY_18;
	}

	@Override
	public int getMaxLengthValuesArray() {
		return SENSOR_MAX_LENGTH_VALUES_ARRAY_9;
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
		float[] maxValue = {1000f, 1000f, 1000f, 8f, 8f, 8f, 1.2f, 1.2f, 1.2f};
		return maxValue;
	}

	/**
	 * @return     Get sensor's minimum value.
	 *             The array index meaning follows {@link #transformData(short[])} function returning value index.
	 */
	@Override
	public float[] getMinValue() {
		float[] minValue = {-1000f, -1000f, -1000f, -8f, -8f, -8f, -1.2f, -1.2f, -1.2f};
		return minValue;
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
		float[] values = new float[SENSOR_MAX_LENGTH_VALUES_ARRAY_9];

		final double ACCEL_SENS[] = new double[]{32.8};
		final double GYRO_SENS[] = new double[]{4096.0};
		final double COMPASS_SENS[] = new double[]{3.41};
		int wAccelX = 0;
		int wAccelY = 0;
		int wAccelZ = 0;
		int wGyroX = 0;
		int wGyroY = 0;
		int wGyroZ = 0;
		int wMagX = 0;
		int wMagY = 0;
		int wMagZ = 0;

		// Weight of the high byte in each pair. It is 256*high + low, with the byte order per pair
		// as noted below.
		int Mul = 256;

		// The first six values are big-endian, the last three little-endian.
		wAccelX = (Mul * rawValues[2] + rawValues[3]);
		wAccelY = (Mul * rawValues[4] + rawValues[5]);
		wAccelZ = (Mul * rawValues[6] + rawValues[7]);
		wGyroX = (Mul * rawValues[8] + rawValues[9]);
		wGyroY = (Mul * rawValues[10] + rawValues[11]);
		wGyroZ = (Mul* rawValues[12] + rawValues[13]);
		wMagX = (rawValues[14] + Mul * rawValues[15]);
		wMagY = (rawValues[16] + Mul * rawValues[17]);
		wMagZ = (rawValues[18] + Mul * rawValues[19]);

		// The short cast makes each 16-bit pair signed. Example with bytes 255, 224: 65504 becomes
		// -32, and -32 / 32.8 ≈ -0.976.
		values[0] = (float) ((short) wAccelX / ACCEL_SENS[0]);
		values[1] = (float) ((short) wAccelY / ACCEL_SENS[0]);
		values[2] = (float) ((short) wAccelZ / ACCEL_SENS[0]);
		// Dividing by 32.8 maps 32767 to about 999 on indices 0..2. Dividing by 4096 maps it to
		// about 8 on indices 3..5. This matches the min/max tables.
		values[3] = (float) ((short) wGyroX / GYRO_SENS[0]);
		values[4] = (float) ((short) wGyroY / GYRO_SENS[0]);
		values[5] = (float) ((short) wGyroZ / GYRO_SENS[0]);
		// Magnetometer Y goes to index 6 and X to index 7. Z is negated by dividing by -100.
		// Example: raw 341 gives 341 / 3.41 / 100 = 1.0.
		values[6] = (float) ((short) wMagY / COMPASS_SENS[0] / 100);
		values[7] = (float) ((short) wMagX / COMPASS_SENS[0] / 100);
		values[8] = (float) ((short) wMagZ / COMPASS_SENS[0] / -100);

		if (values.length != SENSOR_MAX_LENGTH_VALUES_ARRAY_9) {
			Log.e(TAG, "Error: Mismatched max array size of Sensor ID " + getID() + "!");
		}

		return values;
	}
}
