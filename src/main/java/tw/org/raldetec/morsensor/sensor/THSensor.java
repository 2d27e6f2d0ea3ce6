/*
 * Reports a fixed ID, type, array sizes and value ranges to the MorSensor framework, and turns one
 * raw reading into two floats using linear scalings. transformData reads two big-endian 16-bit
 * words from raw positions 2 to 5 and keeps no state between calls. The file-transfer hooks only
 * log an error and return -1, false, null or 0, so this sensor holds no transfer state.
 */
package tw.org.raldetec.morsensor.sensor;

import android.util.Log;

import tw.org.raldetec.morsensor.MorSensor;

public final class THSensor extends MorSensor {
	
	private static final String			TAG = "TempHumiSensor";
	
	/** Sensor constants and variables */
	public static final int 			SENSOR_TYPE_TH = 0x02;
	public static final int 			SENSOR_ID_0X80 = 0x80;
	public static final int 			SENSOR_MAX_LENGTH_RAW_VALUES_ARRAY_4 = 4;
	public static final int 			SENSOR_MAX_LENGTH_VALUES_ARRAY_2 = 2;	
	public static final int[]			SENSOR_LIBRARY_VERSION_1_0_0 = { 1, 0, 0 };		//modify library version here
	
	public int getID() {
		return SENSOR_ID_0X80;
	}

	public int getType() {
		return SENSOR_TYPE_TH;
	}

	public int getMaxLengthRawValuesArray() {
		return SENSOR_MAX_LENGTH_RAW_VALUES_ARRAY_4;
	}

	public int getMaxLengthValuesArray() {
		return SENSOR_MAX_LENGTH_VALUES_ARRAY_2;
	}
	
	public int[] getLibraryVersion() {
	    return SENSOR_LIBRARY_VERSION_1_0_0;
	}
    
    public float[] getResolution() {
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
     * Bounds for the two transformed values, in order values[0] then values[1], each from 0 to
     * 100; transformData itself does not clamp to them.
     */
    public float[] getMaxValue() {
    	float[] maxValue = {    100f,
                				100f           };
        return maxValue;
    }
    
    public float[] getMinValue() {
    	float[] minValue = {    0f,
                				0f           };
        return minValue;
    }
    
    protected void setFileDataSize(int dataSize) {
    	Log.e(TAG, "This sensor does not have setFileDataSize() method.");
   	}
    
    protected  boolean appendFileData(short[] file, int index) {
    	Log.e(TAG, "This sensor does not have appendFileData() method.");
    	
    	return false;
    }
    
    protected int checkForLostData() {
    	Log.e(TAG, "This sensor does not have checkForLostData() method.");
    	
    	return -1;
    }
    
    protected byte[] getFileData() {
    	Log.e(TAG, "This sensor does not have getFileData() method.");
    	
    	return null;
    }

	protected float getFileDataProgress() {
		Log.e(TAG, "This sensor does not have getFileDataProgress() method.");
		
		return 0;
	}
    
    public float[] transformData(short[] rawValue) {
    	float[] values = new float[ SENSOR_MAX_LENGTH_VALUES_ARRAY_2];
    	float Temp_data = 0, RH_data = 0;
    	// Each pair is combined high byte first, e.g. rawValue[2]=0x66 and rawValue[3]=0x66 give
    	// 26214; raw positions 0 and 1 are never read.
    	Temp_data = (rawValue[2]*256 + rawValue[3]);
		RH_data = (rawValue[4]*256 + rawValue[5]);
		// Spreads the 16-bit word over 65536 steps and then offsets it: 26214*175.72/65536 - 46.85
		// is about 23.44.
		values[0]=(float)((Temp_data*175.72/65536) - 46.85); 
		// Same pattern with a span of 125 and an offset of -6, so a word of 32768 gives 62.5 - 6 =
		// 56.5.
		values[1]=(float)((RH_data*125.0/65536) - 6);
		if (values.length != SENSOR_MAX_LENGTH_VALUES_ARRAY_2) 
	    	Log.e(TAG, "Error: Mismatched max array size of Sensor ID " + getID() + "!");
	    
		return values;
    }

}
