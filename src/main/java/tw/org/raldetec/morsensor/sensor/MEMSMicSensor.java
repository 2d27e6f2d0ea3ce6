package tw.org.raldetec.morsensor.sensor;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import tw.org.raldetec.morsensor.MorSensor;

//0xA4
/**
 * The implementation of MEMS microphone sensor.
 *
 * <br><b>Sensor Data Description</b><br>
 * The audio data is received in packets of 16 bytes and collected into a single byte array,
 * which can be written to a file with {@link #saveAudioFile(String)}.<br>
 *
 * <br><b>Collector Usage</b><br>
 * This sensor provides no values through {@link #transformData(short[])}.
 */
public final class MEMSMicSensor extends MorSensor {
	private static final String TAG = "MEMSMicSensor";

	public static final int SENSOR_TYPE_MEMSMIC = 0x0A;
	public static final int SENSOR_ID_0XA4 = 0xA4;
	public static final int SENSOR_MAX_LENGTH_RAW_VALUES_ARRAY_17 = 17;
	/**
	 * 6000 packets of 16 bytes, 96000 bytes at most.
	 */
	public static final int SENSOR_MAX_LENGTH_TOTAl_RAW_VALUES_ARRAY_6000_16 = 6000*16;
	public static final int SENSOR_MAX_LENGTH_VALUES_ARRAY_0 = 0;
	public static final int[] SENSOR_LIBRARY_VERSION_1_0_0 = {1, 0, 0};

	/**
	 * Static state, so all instances share one transfer in progress.
	 */
	private static int fileDataSize;
	private static byte[] fileData;
	private static boolean[] receivedIndex;
	private static short lostDataSize;
	private static float progress;

	@Override
	public int getID() {
		return SENSOR_ID_0XA4;
	}

	@Override
	public int getType() {
		return SENSOR_TYPE_MEMSMIC;
	}

	@Override
	public int getMaxLengthRawValuesArray() {
		return SENSOR_MAX_LENGTH_RAW_VALUES_ARRAY_17;
	}

	public int getMaxLengthTotalRawValuesArray() {
		return SENSOR_MAX_LENGTH_TOTAl_RAW_VALUES_ARRAY_6000_16;
	}

	@Override
	public int getMaxLengthValuesArray() {
		return SENSOR_MAX_LENGTH_VALUES_ARRAY_0;
	}

	@Override
	public int[] getLibraryVersion() {
		return SENSOR_LIBRARY_VERSION_1_0_0;
	}

	/**
	 * The following -99999 means the sensor data has no sufficient resolution.
	 * @return     Get sensor resolution. The array index meaning follows
	 *             {@link #transformData(short[])} function returning value index.
	 */
	@Override
	public float[] getResolution() {
		float[] resolutions = {-99999, -99999, -99999, -99999, -99999, -99999, -99999, -99999, -99999};
		return resolutions;
	}

	/**
	 * @return     Get sensor's maximum value.
	 *             When max value is -99999 mean this sensor hasn't maximum value clearly.
	 *             The array index meaning follows {@link #transformData(short[])} function returning value index.
	 */
	@Override
	public float[] getMaxValue() {
		float[] maxValue = {-99999, -99999, -99999, -99999, -99999, -99999, -99999, -99999, -99999};
		return maxValue;
	}

	/**
	 * @return     Get sensor's minimum value.
	 *             When min value is -99999 mean this sensor hasn't minimum value clearly.
	 *             The array index meaning follows {@link #transformData(short[])} function returning value index.
	 */
	@Override
	public float[] getMinValue() {
		float[] minValue = {-99999, -99999, -99999, -99999, -99999, -99999, -99999, -99999, -99999};
		return minValue;
	}

	@Override
	protected void setFileDataSize(int numberOfData) {
		// Must run before appendFileData or checkForLostData, which index the arrays allocated
		// here. Example: 6000 packets give a 96000-byte buffer.
		fileDataSize = numberOfData;
		lostDataSize = (short)numberOfData;
		progress = 0;
		fileData = new byte[fileDataSize * 16];
		receivedIndex = new boolean[numberOfData];
		for(int i = 0; i < fileDataSize; i++) {
			receivedIndex[i] = false;
		}
	}

	@Override
	protected boolean appendFileData(short[] rawValues, int packetIndex) {
		//compute the progress by only taking the max progress into account,
		// in case that some packets arrive in disorder and reduce the progress value.
		float dataProgress = (float)(packetIndex + 1) / fileDataSize;
		// Example: with 6000 packets, packet 2999 sets 0.5, and a later, out-of-order packet 100
		// leaves it at 0.5.
		progress = (dataProgress > progress)? dataProgress : progress;
		//skip the packet header depending on its first value
		int startIndex = 0;
		// 0xf2 packets carry a 4-value header, 0x13 packets a 2-value header, and others none.
		// rawValues needs startIndex + 16 entries.
		if( rawValues[0] == 0xf2 )
			startIndex = 4;
		else if( rawValues[0] == 0x13 )
			startIndex = 2;

		for(int i = 0; i < 16; i++) {
			// The byte cast keeps the low 8 bits. Packet n fills bytes 16n..16n+15, so arrival
			// order does not matter.
			fileData[i + packetIndex * 16] = (byte) rawValues[i + startIndex];
		}
		receivedIndex[packetIndex] = true;
		--lostDataSize;
		// True on the last index even if earlier packets are still missing. Use checkForLostData
		// to find gaps.
		if(packetIndex == fileDataSize - 1) {
			return true;
		}
		return false;
	}

	@Override
	protected int checkForLostData() {

		int firstMissingIndex = -1;

		// Returns the first index not yet received, with progress set to 0.99, or -1 with progress
		// 1 once all have arrived, on the 0..1 scale of appendFileData. With zero packets it
		// returns -1 and leaves progress unchanged.
		for(int i = 0; i < fileDataSize; i++) {
			if(receivedIndex[i]) {
				progress = 1;
				Log.e(TAG, "lostDataSize:" + lostDataSize);
			} else {
				progress = 0.99f;
				firstMissingIndex = i;
				--lostDataSize;
				Log.e(TAG, "lostDataSize:" + lostDataSize);
				break;
			}
		}
		return firstMissingIndex;
	}

	@Override
	protected byte[] getFileData() {
		Log.e(TAG, "size: " + fileData.length);
		return fileData;
	}

	@Override
	protected float getFileDataProgress() {
		return progress;
	}

	@Override
	public float[] transformData(short[] rawValues) {
		// Returns null, not an empty array.
		Log.e(TAG, "This sensor does not have transformData() method.");
		return null;
	}

	/**
	 * Save the collected audio data to the given absolute file path,
	 * replacing any existing file.
	 * @param absoluteFilePath absolute path of the file to write.
	 * @return true if the data was written.
	 */
	public boolean saveAudioFile(String absoluteFilePath) {
		// Returns false when nothing was collected, the file cannot be opened, or the write
		// throws.
		if (fileData != null) {
			FileOutputStream fos = null;
			try {
				File file = new File(absoluteFilePath);
				if(file.exists())
					file.delete();
				fos = new FileOutputStream(file);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			if(fos != null) {
				try {
					fos.write(fileData);
					fos.close();
					Log.e(TAG, "write wav data complete!");
					return true;
				} catch (IOException ex) {
					ex.printStackTrace();
					try {
						fos.close();
					} catch (IOException closeEx) {
						closeEx.printStackTrace();
					}
				}
			}
		}
		return false;
	}

	/**
	 * Replace the stored audio data with the given data and save it
	 * to the given absolute file path.
	 * @param absoluteFilePath absolute path of the file to write.
	 * @param fileData the audio data to store and write.
	 * @return true if the data was written.
	 */
	public boolean saveAudioFile(String absoluteFilePath, byte[] fileData) {
		// fileData is static, so this replaces the buffer for every instance and for later
		// getFileData calls.
		this.fileData = fileData;
		return saveAudioFile(absoluteFilePath);
	}
}
