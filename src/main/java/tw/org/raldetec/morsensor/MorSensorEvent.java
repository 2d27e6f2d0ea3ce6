package tw.org.raldetec.morsensor;

import android.util.Log;

/**
 * This class represents a {@link MorSensor} event and holds informations such as the sensor's data
 * and the sensor that generated the event.
 * You never need to instantiate this object, it is created by the sensor service
 * and passed as a parameter to your {@link MorSensorEventListener}.
 */
public class MorSensorEvent {
	/**
	 * The type is set only by setEventInfo. Each typed getter checks it and, on a mismatch, logs
	 * and returns its fallback value instead of throwing.
	 */
	private static final String TAG = "MorSensorEvent";
	public static final int DATA_RECEIVE = 1;
	public static final int FILE_DATA_PROGRESS = 2;
	public static final int FILE_DATA_RECEIVE = 3;
	public static final int REGCONT_RECEIVE = 4;
	public static final int TRANSMODE_RECEIVE = 5;
	private MorSensor sensor = null;
	private String note = null;
	/**
	 * -1 matches no event constant, so until setEventInfo runs every typed getter and setter only
	 * logs.
	 */
	private int type = -1;
	private float[] data;
	private float progress;
	private byte[] fileData;
	private int[] regCont;
	private int transMode;
	/**
	 * Construct a MorSensorEvent with the specified length of data.
	 */
	MorSensorEvent(int dataSize) {
		// The length is fixed here. setData copies exactly dataSize values, so its source array
		// must hold at least that many or arraycopy throws.
		data = new float[dataSize];
		// Always 20 entries. setRegister copies exactly 20, so its source needs at least 20.
		regCont = new int[20];
	}
	/**
	 * The sensor that generated this event.
	 */
	public tw.org.raldetec.morsensor.MorSensor getSensor() {
		return sensor;
	}
	/**
	 * The note of the MorSensor returned data.
	 */
	public String getNote() {
		return note;
	}
	/**
	 * The MorSensor return data type.
	 * 
	 * The type is one of MorSensorEvent.DATA_RECEIVE, MorSensorEvent.FILE_DATA_PROGRESS,
	 * MorSensorEvent.FILE_DATA_RECEIVE, MorSensorEvent.REGCONT_RECEIVE or MorSensorEvent.TRANSMODE_RECEIVE.
	 */
	public int getType() {
		return type;
	}
	/**
	 * The data returned from the sensor.
	 * 
	 * @return the MorSensor data, or null if this isn't a data receive event.
	 */
	public float[] getData() {
		if (type == DATA_RECEIVE) {
			return data;
		} else {
			Log.e(TAG, "Error: not a data receive event!");
			return null;
		}
	}
	/**
	 * The percentage of the file data return progress.
	 * 
	 * @return the percentage of the file data return progress, or 0 if this isn't a file data progress event.
	 */
	public float getFileDataProgress() {
		if (type == FILE_DATA_PROGRESS) {
			return progress;
		} else {
			Log.e(TAG, "Error: not a file data progress receive event");
			// The 0 fallback looks the same as a real 0% progress, so check getType first.
			return 0;
		}
	}
	/**
	 * The file data returned from the sensor.
	 * 
	 * @return the file data, or null if this isn't a file data receive event.
	 */
	public byte[] getFileData() {
		if (type == FILE_DATA_RECEIVE) {
			return fileData;
		} else {
			Log.e(TAG, "Error: not a file data receive event!");
			return null;
		}
	}
	/**
	 * The sensor return data length.
	 * 
	 * @return the data length.
	 */
	public int getDataLength() {
		// This does not check the type, so it reports the constructor size for every event kind.
		return data.length;
	}
	/**
	 * The MorSensor register controller content. 
	 * 
	 * @return the controller content, or null if this isn't a register controller content event.
	 */
	public int[] getRegCont() {
		if (type == REGCONT_RECEIVE) {
			return regCont;
		} else {
			Log.e(TAG, "Error: not a regCont receive event!");
			return null;
		}
	}
	/**
	 * The MorSensor transmit mode.
	 * 
	 * @return the transmit mode, or -1 if this isn't a transmit mode event.
	 */
	public int getTransMode() {
		if (type == TRANSMODE_RECEIVE) {
			return transMode;
		} else {
			Log.e(TAG, "Error: not a transMode receive event!");
			// -1 is the fallback. A real transmit mode of -1 cannot be told apart from it.
			return -1;
		}
	}
	/**
	 * Sets the event's information.
	 * 
	 * @param sensor the sensor that generated the event.
	 * @param note the note of the returned data.
	 * @param type must specify the MorSensor return data type.
	 */
	public void setEventInfo(MorSensor sensor, String note, int type) {
		// Call this before any setter, because each setter checks the type stored here.
		this.sensor = sensor;
		this.note = note;
		this.type = type;
	}
	/**
	 * Sets the event's data information.
	 * 
	 * @param data information to be set, must be not null.
	 */
	public void setData(float[] data) {
		if (type == DATA_RECEIVE) {
			// Values are copied into the existing buffer, so an array returned by getData is
			// overwritten by the next setData.
			System.arraycopy(data, 0, this.data, 0, this.data.length);
		} else {
			Log.e(TAG, "Error: not a data receive event!");
		}
	}
	/**
	 * Sets the event's file data progress.
	 * 
	 * @param progress information to be set.
	 */
	public void setFileDataProgress(float progress) {
		if (type == FILE_DATA_PROGRESS) {
			this.progress = progress;
		} else {
			Log.e(TAG, "Error: not a file data progress receive event!");
		}
	}
	/**
	 * Sets the event's file data information.
	 * 
	 * @param fileData information to be set.
	 */
	public void setFileData(byte[] fileData) {
		if (type == FILE_DATA_RECEIVE) {
			// The reference is stored without copying, so later changes to the caller's array show
			// through.
			this.fileData = fileData;
		} else {
			Log.e(TAG, "Error: not a file data receive event!");
		}
	}
	/**
	 * Sets the event's register controller information.
	 * 
	 * @param regCont information to be set, must be not null.
	 */
	public void setRegister(int[] regCont) {
		if (type == REGCONT_RECEIVE) {
			System.arraycopy(regCont, 0, this.regCont, 0, this.regCont.length);
		} else {
			Log.e(TAG, "Error: not a regCont receive event!");
		}
	}
	/**
	 * Sets the event's transmit mode.
	 * 
	 * @param transMode the transmit mode.
	 */
	public void setTransmode(int transMode) {
		if (type == TRANSMODE_RECEIVE) {
			this.transMode = transMode;
		} else {
			Log.e(TAG, "Error: not a transMode receive event!");
		}
	}
}
