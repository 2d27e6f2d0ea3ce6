package tw.org.raldetec.morsensor.sensor;

import android.util.Log;

import tw.org.raldetec.morsensor.MorSensor;

/**
 * Reports raw status values without any file transfer. The file methods are inert stubs.
 */
public final class StatusReportVirtualSensor extends MorSensor {
	
	private static final String			TAG = "StatusReportVirtualSensor";
	
	/** Sensor constants and variables */
	public static final int 			SENSOR_TYPE_REPORT_VIRTUAL = -2;
	/**
	 * The ID and type are negative, unlike the 0x80 to 0xC0 IDs of the hardware sensor classes.
	 */
	public static final int 			SENSOR_ID_MINUS_1 = -1;
	public static final int 			SENSOR_MAX_LENGTH_RAW_VALUES_ARRAY_20 = 20;
	public static final int 			SENSOR_MAX_LENGTH_VALUES_ARRAY_20 = 20;
	
	public static final int[]			SENSOR_LIBRARY_VERSION_1_0_0 = { 1, 0, 0 };		//modify library version here	
	public static final int[]			FIRMWARE_VERSION_1_0_0 = { 1, 0, 0 };			//modify firmware version here
	
	/**
	 * Get sensor ID.
	 * 
	 * @return Sensor ID.
	 */
	public int getID() {
		return SENSOR_ID_MINUS_1;
	}
	
	/**
	 * Get sensor type.
	 * 
	 * @return Sensor type.
	 */
	public int getType() {
		return SENSOR_TYPE_REPORT_VIRTUAL;
	}
	
	/**
	 * Get the length of maximum size of raw values array on this sensor.
	 * 
	 * @return The length of maximum size of raw values array on this 
	 * sensor.
	 */
	public int getMaxLengthRawValuesArray() {
	    return SENSOR_MAX_LENGTH_RAW_VALUES_ARRAY_20;
	}
	
	/**
	 * Get the length of maximum size of values array on this sensor.
	 * 
	 * @return The length of maximum size of transformed values array 
	 * on this sensor.
	 */
	public int getMaxLengthValuesArray() {
	    return SENSOR_MAX_LENGTH_VALUES_ARRAY_20;
	}
	
	/**
     * Get sensor library version.
     * 
     * @return An array of sensor library version.
     */
    public int[] getLibraryVersion() {
        return SENSOR_LIBRARY_VERSION_1_0_0;
    }
    
    /**
	 * Get the firmware version of this sensor.
	 * 
	 * @return An array of the firmware version of this sensor.
	 */
	public int[] getFirmwareVersion() {
	    return FIRMWARE_VERSION_1_0_0;
	}
	
	/**
     * Get sensor sampling resolution.
     * 
     * @return An array of sampling resolution of every transformed data.
     */
    public float[] getResolution() {
    	// A new array is built on every call, so callers may change it without affecting later
    	// calls.
    	float[] resolution = {  -99999.0f, 
			    				-99999.0f,
								-99999.0f, 
				                -99999.0f,
								-99999.0f, 
								-99999.0f,
								-99999.0f, 
								-99999.0f,
								-99999.0f};
        return resolution;
    }
    		
	/**
     * Get maximum value of sensor.
     * 
     * @return An array of maximum value of every transformed data.
     */
    public float[] getMaxValue() {
    	float[] maxValue = {   -99999.0f, 
				                -99999.0f, 
				                -99999.0f, 
				                -99999.0f, 
				                -99999.0f, 
								-99999.0f,
								-99999.0f, 
								-99999.0f, 
								-99999.0f };
        return maxValue;
    }
    
    /**
     * Get minimum value of sensor.
     * 
     * @return An array of minimum value of every transformed data.
     */
    public float[] getMinValue() {
    	float[] minValue = {    -99999.0f,
				                -99999.0f,
				                -99999.0f,
				                -99999.0f,
				                -99999.0f, 
				                -99999.0f,
								-99999.0f, 
								-99999.0f, 
								-99999.0f      };
        return minValue;
    }
    
    /**
	 * Set file data size of the file to be transferred from sensor.
	 * Should be override by subclass.
	 */
	protected void setFileDataSize(int dataSize) {
		// Nothing is stored. A size sent to this sensor is only logged.
		Log.e(TAG, "This sensor does not have setFileDataSize() method.");
	}
	
	/**
	 * Append file data and set received index flag of the file data to be transferred from sensor.
	 * Should be override by subclass.
	 */
	protected  boolean appendFileData(short[] file, int index) {
		Log.e(TAG, "This sensor does not have appendFileData() method.");
		
		// False is the same value SpO2Sensor returns while a transfer is still incomplete.
		return false;
	}
	
	/**
	 * Check if there are some lost file data.
	 * Should be override by subclass.
	 */
	protected int checkForLostData() {
		Log.e(TAG, "This sensor does not have checkForLostData() method.");
		
		// -1 is the value SpO2Sensor uses to mean no chunk is missing, so callers see nothing to
		// request again.
		return -1;
	}
    
	/**
	 * Get file data.
	 * Should be override by subclass.
	 */
	protected byte[] getFileData() {
		Log.e(TAG, "This sensor does not have getFileData() method.");
		
		// Always null; callers must handle a missing byte array.
		return null;
	}

	/**
	 * Get file data progress.
	 * Should be override by subclass.
	 */
	protected float getFileDataProgress() {
		Log.e(TAG, "This sensor does not have getFileDataProgress() method.");
		
		// Progress stays at 0 because no transfer ever runs.
		return 0;
	}    
    
    /**
     * Tell status report virtual sensor to transform raw values into transformed data with the designated maximum length of transformed values array 
     * on this sensor.
     * 
     * @return An array of transformed data.
     */
    public float[] transformData(short[] rawValue) {
	    float[] values = new float[SENSOR_MAX_LENGTH_VALUES_ARRAY_20];
	    // Copies the first 20 raw values unchanged as floats. A shorter array throws
	    // ArrayIndexOutOfBoundsException.
	    for(int i=0; i<SENSOR_MAX_LENGTH_VALUES_ARRAY_20; i++){
	    	values[i] = rawValue[i];
	    }
	    if (values.length != SENSOR_MAX_LENGTH_VALUES_ARRAY_20) 
	    	Log.e(TAG, "Error: Mismatched max array size of Sensor ID " + getID() + "!");
	    
		return values;
    }
}
