package tw.org.raldetec.morsensor.sensor;

import android.util.Log;

import tw.org.raldetec.morsensor.MorSensor;

//0xA2
/**
 * The implementation of alcohol sensor.
 *
 * <br><b>Sensor Data Description</b><br>
 * The raw 12-bit ADC reading is converted to a voltage, which is then mapped to an alcohol level.
 * <br><br><b>Collector Usage</b>
 * <table border="1" cellspacing="0" cellpadding="5">
 *   <tr>
 *     <th>Value Index</th>
 *     <th>Each Value Meaning</th>
 *   </tr>
 *   <tr>
 *     <td>0</td>
 *     <td>Alcohol level</td>
 *   </tr>
 *   <tr>
 *     <td>1</td>
 *     <td>Voltage of the alcohol ADC</td>
 *   </tr>
 *   <tr>
 *     <td>2</td>
 *     <td>Slope of the linear mapping (first reading only)</td>
 *   </tr>
 *   <tr>
 *     <td>3</td>
 *     <td>Offset of the linear mapping (first reading only)</td>
 *   </tr>
 *   <tr>
 *     <td>4</td>
 *     <td>Mapped output of the linear mapping (first reading only)</td>
 *   </tr>
 * </table>
 */
public final class AlcoholSensor extends MorSensor {
    private static final String TAG = "AlcoholSensor";

    public static final int SENSOR_TYPE_ALCOHOL = 0x09;
    public static final int SENSOR_ID_0XA2 = 0xA2;
    public static final int SENSOR_MAX_LENGTH_RAW_VALUES_ARRAY_2 = 2;
    public static final int SENSOR_MAX_LENGTH_VALUES_ARRAY_5 = 5;
    public static final int[] SENSOR_LIBRARY_VERSION_1_0_0 = {1, 0, 0};

    /**
     * Number of readings transformed so far.
     */
    static float readCounter = 0.0f;

    /**
     * Slope of the linear mapping computed on the first reading.
     */
    static float fitSlope;
    /**
     * Offset of the linear mapping computed on the first reading.
     */
    static float fitOffset;
    /**
     * Output of the linear mapping for the first reading and for each reading below 1.8 V.
     */
    static float fitOutput;

    @Override
    public int getID() {
        return SENSOR_ID_0XA2;
    }

    @Override
    public int getType() {
        return SENSOR_TYPE_ALCOHOL;
    }

    @Override
    public int getMaxLengthRawValuesArray() {
        return SENSOR_MAX_LENGTH_RAW_VALUES_ARRAY_2;
    }

    @Override
    public int getMaxLengthValuesArray() {
        return SENSOR_MAX_LENGTH_VALUES_ARRAY_5;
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
        // One entry, covering value index 0 only.
        float[] maxValue = {2.4f};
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
        float[] values = new float[SENSOR_MAX_LENGTH_VALUES_ARRAY_5];

        // readCounter is static and never reset here, so only the first call across all instances
        // sees 1.0 and computes the fit.
        readCounter = 1.0f + readCounter;
        // The 3.3 V reference, 256 per high byte and 4096 full-scale counts of a 12-bit ADC.
        double Sen_Power = 3.3;
        double Sen_AIN_Stable_Mul = 256.0;
        double Sen_AIN_AD12_Full = 4096.0;

        // Convert the 12-bit ADC reading into a voltage; negative bytes are shifted into the unsigned range.
        float Sen_AIN = (float) ((rawValues[2] * Sen_AIN_Stable_Mul + rawValues[3]) / Sen_AIN_AD12_Full * Sen_Power);

        // Index 2 is the high byte and index 3 the low byte. A negative value is a sign-extended
        // byte, and adding 256 restores 0..255. Example: raw {15, -1} gives (15*256 + 255) / 4096
        // * 3.3 ≈ 3.30 V.
        if (rawValues[2] < 0 && rawValues[3] < 0) {
            Sen_AIN = (float) (((rawValues[2] + Sen_AIN_Stable_Mul) * Sen_AIN_Stable_Mul + rawValues[3] + Sen_AIN_Stable_Mul) / Sen_AIN_AD12_Full * Sen_Power);
        } else if (rawValues[2] < 0) {
            Sen_AIN = (float) (((rawValues[2] + Sen_AIN_Stable_Mul) * Sen_AIN_Stable_Mul + rawValues[3]) / Sen_AIN_AD12_Full * Sen_Power);
        } else if (rawValues[3] < 0) {
            Sen_AIN = (float) ((rawValues[2] * Sen_AIN_Stable_Mul + rawValues[3] + Sen_AIN_Stable_Mul) / Sen_AIN_AD12_Full * Sen_Power);
        }

        /**
         * On the first reading, derive a linear mapping that takes the current voltage
         * and 1.8 onto the same output scale.
         */
        if (readCounter == 1.0f) {
            // Algebraically fitOutput = 1.8 + (V - 1.8) / (1.8 - V) = 0.8 whatever the first
            // voltage V is. Example: V = 1.0 gives slope 1.25, offset -0.45 and output 0.8.
            fitSlope = 1.0f / (1.8f - Sen_AIN);
            fitOffset = 1.8f * (1 - fitSlope);
            fitOutput = fitSlope * Sen_AIN + fitOffset;
            // On every later call indices 2..4 stay 0.
            values[2] = fitSlope;
            values[3] = fitOffset;
            values[4] = fitOutput;
        }
        values[1] = Sen_AIN;
        // Example: 2.0 V gives -11.771 + 30.45 - 17.551 ≈ 1.128. Below 1.8 V the reading is first
        // mapped by the fit of the first call, so that first voltage gives 0.8 and
        // 0.1586*0.64 - 0.1199*0.8 ≈ 0.0056.
        if (Sen_AIN >= 1.8) {
            /**
             * -(2.9427 * Sen_AIN^2) + (15.225 * Sen_AIN) - 17.551
             */
            values[0] = (-2.9427f * Sen_AIN * Sen_AIN) + (15.225f * Sen_AIN) - 17.551f;
        } else {
            /**
             *  0.1586f * fitOutput ^ 2 - 0.1199f * fitOutput;
             */
            fitOutput = fitSlope * Sen_AIN + fitOffset;
            values[0] = (0.1586f * fitOutput * fitOutput) - (0.1199f * fitOutput);
        }



        // values is allocated with this same constant, so this only logs if the two ever diverge.
        if (values.length != SENSOR_MAX_LENGTH_VALUES_ARRAY_5) {
            Log.e(TAG, "Error: Mismatched max array size of Sensor ID " + getID() + "!");
        }

        return values;
    }
}
