package tw.org.raldetec.morsensor.sensor;

import android.util.Log;

import tw.org.raldetec.morsensor.MorSensor;

/**
 * All fields are static, so every instance shares a single file transfer and a single set of
 * running sums.
 */
public final class SpO2Sensor extends MorSensor {
	
	private static final String			TAG = "SpO2Sensor";
	private static int fileDataSize = 0;
	private static boolean[] receivedIndex ;
	
	/** Sensor constants and variables */
	public static final int 			SENSOR_TYPE_SPO2 = 0x08;
	public static final int 			SENSOR_ID_0XA0 = 0xA0;
	public static final int 			SENSOR_MAX_LENGTH_RAW_VALUES_ARRAY_15 = 15;
	public static final int 			SENSOR_MAX_LENGTH_TOTAl_RAW_VALUES_ARRAY_2048_15 = 2048*15;
	public static final int 			SENSOR_MAX_LENGTH_VALUES_ARRAY_7 = 7;
	public static final int[]			SENSOR_LIBRARY_VERSION_1_0_0 = { 1, 0, 0 };		//modify library version here	
	
		
	private static float   progress = 0f;
	static int count = 0;
	/**
	 * Slot 0 is never written: chunk index n is stored at n+1, so these arrays hold chunks 0 to
	 * 2047.
	 */
	static int[] LEDIR = new int[2049];	
	static int[] LEDIRA = new int[2049];
	static float IR =0f,RED =0f,SpO2Data =0f,HeartRateData =0f;
	static float Red_DC=0f,Red_AC=0f,IR_DC=0f,IR_AC=0f;
	static float Red_DC_Raw=0f,Red_AC_Raw_Max =0f,Red_AC_Raw_Min =0f,IR_DC_Raw=0f,IR_AC_Raw_Max=0f,IR_AC_Raw_Min=0f;
	static double[] RawIRdata = new double[1024];
	static float[] data = new float[SENSOR_MAX_LENGTH_VALUES_ARRAY_7];
		
/**
 * Get sensor ID.
 * 
 * @return Sensor ID.
 */
	public int getID() {
		return SENSOR_ID_0XA0;
	}
	
	
/**
 * Get sensor type.
 * 
 * @return Sensor type.
 */
public int getType() {
	return SENSOR_TYPE_SPO2;
	}
	
/**
 * Get the length of maximum size of raw values array on this sensor.
 * 
 * @return The length of maximum size of raw values array on this 
 * sensor.
 */
public int getMaxLengthRawValuesArray() {
    return SENSOR_MAX_LENGTH_RAW_VALUES_ARRAY_15;
}


public int getMaxLengthTotalRawValuesArray() {
    return SENSOR_MAX_LENGTH_TOTAl_RAW_VALUES_ARRAY_2048_15;
}
	
/**
 * Get the length of maximum size of values array on this sensor.
 * 
 * @return The length of maximum size of transformed values array 
 * on this sensor.
 */
public int getMaxLengthValuesArray() {
    return SENSOR_MAX_LENGTH_VALUES_ARRAY_7;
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
 * Get sensor sampling resolution.
 * 
 * @return An array of sampling resolution of every transformed data.
 */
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
 * Get maximum value of sensor.
 * 
 * @return An array of maximum value of every transformed data.
 */
public float[] getMaxValue() {
	// Slots 4 and 5 bound data[4] (SpO2, 80 to 100) and data[5] (heart rate, 20 to 140).
	float[] maxValue = {   99999.0f, 
			                99999.0f, 
			                99999.0f, 
			                99999.0f, 
			                100f, 
			                140f        };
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
			                80f, 
			                20f                 };
    return minValue;
}

/**
 * Tell SpO2 sensor to turn on LED.
 */

public void turnOnLED() {
	// Same register and leading two values as turnOffLED; only the last two values differ.
	int[] content = {3, 1, 9, 9}; 
	setRegisterContent(0x22, content);
}

/**
 * Tell SpO2 sensor to turn off LED.
 */

public void turnOffLED() {
	int[] content = {3, 1, 0, 0}; 
	setRegisterContent(0x22, content);
}

	/*
	 * Set file data size of the file to be transferred from sensor.
	 * Should be override by subclass.
	 */
	protected void setFileDataSize(int dataSize) {
		Log.e(TAG, "setFileDataSize " + dataSize);

		// The static fields are written through this, so a new size replaces the transfer state of
		// every instance.
		this.fileDataSize = dataSize;	
		// One extra slot because chunks are stored at index+1. Chunk indexes must stay below
		// dataSize and below 2048, the size of LEDIR.
		this.receivedIndex = new boolean[dataSize+1];
		// Slot 0 never receives a chunk, so it is marked received up front.
		this.receivedIndex[0] = true;
		Log.e(TAG, "Initial");
		count = 0;
		// The running sums are reset only here. Call this before each file, or transformData keeps
		// adding to the previous totals.
		IR =0f;RED =0f;SpO2Data =0f;HeartRateData =0f;
		Red_DC=0f;Red_AC=0f;IR_DC=0f;IR_AC=0f;
		Red_DC_Raw=0f;Red_AC_Raw_Max =0f;Red_AC_Raw_Min =0f;IR_DC_Raw=0f;IR_AC_Raw_Max=0f;IR_AC_Raw_Min=0f;
		for (int i=0;i<1024;i++)
			RawIRdata[i]=0;		
				
	}

	/*
	 * Append file data and set received index flag of the file data to be transferred from sensor.
	 * Should be override by subclass.
	 */	
	protected  boolean appendFileData(short[] rawValue, int index){
		Log.e(TAG, "appendFileData " + index);
		
		String str = shortToHexString(rawValue);
        
		// Offset into the hex string, two characters per raw value: 8 skips the first four values,
		// 4 skips the first two.
		int startIndex = (rawValue[0]==0xf2) ? 8 : (rawValue[0]==0x13) ? 4:8 ;
		//Use for checking mor watch SPO2 sensor is detected
		if( str.substring(startIndex, startIndex + 32).equals("00000000000000000000000000000000") )	//Block1 ~ Block3 are 00:
		{ 
			if( count < 3 ) Log.e(TAG, "MorSensor not find the SD card.");
			return false;
		}
				
		// Example: chunk index 511 of a 1024-chunk file gives about 0.499.
		float dataProgress = (float)index / (float)fileDataSize;
		progress = dataProgress > progress? dataProgress:progress;
		progress = dataProgress < 1? dataProgress:progress;
		int[] ledValues;
		ledValues= SpO2Transform.RawDataToData(SpO2Transform.ASCIItoHex(str,startIndex));
			
		LEDIR[index+1] = ledValues[0];
		LEDIRA[index+1] = ledValues[1];
		receivedIndex[index+1] = true;
		count++;
		
		// True only for the chunk with the last index, even if earlier chunks are still missing.
		if((index+1) == fileDataSize) 
			return true;
		else
			return false;
	}	
	
	/*
	 * Check if there are some lost file data.
	 * Should be override by subclass.
	 */
	protected int checkForLostData(){
		Log.e(TAG, "checkForLostData ");
		// Returns the zero-based index of the first chunk not yet received, or -1 when every chunk
		// has arrived.
		int firstMissingIndex = -1;
		
		for(int i=0; i < fileDataSize; i++) {
			if (!receivedIndex[i+1]) {
				firstMissingIndex = i;
				break;
			}
		}
		
		return firstMissingIndex;
	}
		
	/*
	 * Get file data.
	 * Should be override by subclass.
	 */
	protected byte[] getFileData() {
		// Always null here; callers must handle a missing byte array.
		Log.e(TAG, "This sensor does not have getFileData() method.");
		
		return null;
	}
			
	
	protected float getFileDataProgress() {
		return progress;
	}

	

/**
 * Tell SpO2 sensor to transform raw values into transformed data with the designated maximum length of transformed values array 
 * on this sensor.

 * 
 * @return An array of transformed data.
 */

/***
 * x[4]: SpO2
 * x[5]: heart rate
 * x[6]: the amount of data
 */
public float[] transformData(short[] RawData){

	// Runs i from 1 to 2048 over the stored chunks. The RawData argument is not read.
	for(int i = 1;i<= SENSOR_MAX_LENGTH_TOTAl_RAW_VALUES_ARRAY_2048_15/15;i++){
		// Even slots hold IR samples and odd slots hold red, so the red sample at i-1 is already
		// in the red sums.
		if(i%2 == 0 ){
			data[2]=SpO2Transform.FixedToFloatLED(LEDIR[i]);
			data[3]=SpO2Transform.FixedToFloatLED(LEDIRA[i]);
		    IR_DC_Raw += data[2];//raw-bata
			// Seeds min and max with the first IR sample so the AC span starts at zero.
			if (i==2){
				IR_AC_Raw_Max= data[2];
				IR_AC_Raw_Min= data[2];
			}
			if (IR_AC_Raw_Max < data[2])
			IR_AC_Raw_Max = data[2];
			if (IR_AC_Raw_Min > data[2])
			IR_AC_Raw_Min = data[2];
			Red_AC = SpO2Transform.FixedToFloatAC(Red_AC_Raw_Max, Red_AC_Raw_Min);
			Red_DC = SpO2Transform.FixedToFloatDC(Red_DC_Raw, i/2+1);
			IR_AC = SpO2Transform.FixedToFloatAC(IR_AC_Raw_Max, IR_AC_Raw_Min);
			IR_DC = SpO2Transform.FixedToFloatDC(IR_DC_Raw, i/2+1);
			IR = IR_AC/IR_DC;
			RED = Red_AC/Red_DC; 	
			//Make the percentage display two decimal places			
			RawIRdata[i/2 - 1]=data[2];
			if( data[2] == 0.0f ) RawIRdata[i/2 - 1] = 0.0;
			// Truncates to two decimals, for example 97.356 becomes 97.35.
			data[4] = SpO2Data = (int)(SpO2Transform.FixedToFloatSpO2(RED, IR)*100)/100.0f;
			data[5] = HeartRateData = 0.0f;
			// Counts IR samples processed so far and reaches 1024 at i = 2048.
			data[6] = (float)(i/2);	
			
			// Heart rate is computed once, only after all 1024 IR samples are in RawIRdata.
			if(data[6] == 1024.0f) {
				data[5] = HeartRateData = (int)(SpO2Transform.FixedToFloatHeartRate(RawIRdata)*10)/(float)10;
				Log.e(TAG, "count: " + count + " SpO2Data: " + SpO2Data + " HeartRateData: " + HeartRateData);
				// A zero result is replaced by 20, the lower bound that getMinValue gives for
				// heart rate.
				if(data[5]==0){
					data[5] = HeartRateData = 20;
				}
			}
			Log.i(TAG,"data[4]:"+data[4]+"data[5]:"+data[5]+"  data[6]:"+data[6]);
		}
		else{
	
		// Scales a raw count by 1.2 / 2^21, for example 1048576 (2^20) gives 0.6.
		data[0] = SpO2Transform.FixedToFloatLED(LEDIR[i]);
		data[1] = SpO2Transform.FixedToFloatLED(LEDIRA[i]);
		Red_DC_Raw += data[0]; //raw-bata
	
		// Seeds red min and max with the first red sample.
		if ( i==1 )  
		Red_AC_Raw_Max = Red_AC_Raw_Min = data[0];
		
		if (Red_AC_Raw_Max < data[0])
			Red_AC_Raw_Max = data[0];
		if (Red_AC_Raw_Min > data[0])
			Red_AC_Raw_Min = data[0];
		
		Log.i(TAG,"     LED2:"+LEDIR[i]+"   LEDA-2:"+LEDIRA[i]+"   Red_DC_Raw:"+Red_DC_Raw);
		}
	}


    if (data.length != SENSOR_MAX_LENGTH_VALUES_ARRAY_7) 
    	Log.e(TAG, "Error: Mismatched max array size of Sensor ID " + getID() + "!");
    
    
    
    return data;
}

	/**
	 * Each short is cast to byte, so only its low 8 bits show. Example: 0x01F3 becomes "F3". The
	 * result is always twice the array length.
	 */
	public static String shortToHexString(short[] shorts){
	     StringBuilder sb = new StringBuilder(shorts.length * 2);
	     for (short sh:shorts ) {
	         sb.append(String.format("%02X", (byte) sh));
	     }
	     return sb.toString();
	 }	

}
