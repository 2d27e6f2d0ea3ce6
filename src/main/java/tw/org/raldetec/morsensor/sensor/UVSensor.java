/*
 * Reports a fixed ID, type, array sizes and a 0 to 12 range for one value, and converts a raw
 * reading into that value by reading a 16-bit word and dividing it by 100. No state is kept
 * between calls, and the inherited file-transfer hooks only log an error and return -1, false,
 * null or 0.
 */
package tw.org.raldetec.morsensor.sensor;

import android.util.Log;

import tw.org.raldetec.morsensor.MorSensor;

public final class UVSensor extends MorSensor {
	
	private static final String			TAG = "UVSensor";
	
	/** Sensor constants and variables */
	public static final int 			SENSOR_TYPE_UV = 0x03;
	public static final int 			SENSOR_ID_0XC0 = 0xC0;	
	public static final int 			SENSOR_MAX_LENGTH_RAW_VALUES_ARRAY_2 = 2;
	public static final int 			SENSOR_MAX_LENGTH_VALUES_ARRAY_1 = 1;	
	public static final int[]			SENSOR_LIBRARY_VERSION_1_0_0 = { 1, 0, 0 };		//modify library version here
	
	public int getID() {
		return SENSOR_ID_0XC0;
	}

	public int getType() {
		return SENSOR_TYPE_UV;
	}

	public int getMaxLengthRawValuesArray() {
		return SENSOR_MAX_LENGTH_RAW_VALUES_ARRAY_2;
	}

	public int getMaxLengthValuesArray() {
		return SENSOR_MAX_LENGTH_VALUES_ARRAY_1;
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
    
    public float[] getMaxValue() {
    	// Single bounds pair for values[0]; transformData does not clamp, so a word above 1200
    	// yields a value above 12.
    	float[] maxValue = {    12f        };
        return maxValue;
    }
    
    public float[] getMinValue() {
    	float[] minValue = {    0f          };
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
    	float[] values = new float[SENSOR_MAX_LENGTH_VALUES_ARRAY_1];
    	float UV_data = 0;
    	// Unlike THSensor, the word is built low byte first: rawValue[2] is the low byte and
    	// rawValue[3] the high one, and raw positions 0 and 1 are not read.
    	UV_data = (rawValue[3]*256 + rawValue[2]);
    	// Fixed two-decimal scaling, e.g. rawValue[2]=44 and rawValue[3]=1 give 300, so values[0]
    	// becomes 3.0.
    	values[0]=(float)(UV_data/100.0);
    	
    	if (values.length != SENSOR_MAX_LENGTH_VALUES_ARRAY_1) 
	    	Log.e(TAG, "Error: Mismatched max array size of Sensor ID " + getID() + "!");
		return values;
    }

}
