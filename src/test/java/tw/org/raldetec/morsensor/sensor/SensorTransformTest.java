/*
 * Calls sensor transforms and SpO2Transform's static conversions directly, with no board, and
 * compares them with values worked by hand. Raw arrays start with the code and the ID, as a data
 * packet does.
 */
package tw.org.raldetec.morsensor.sensor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * The sensors' transforms and SpO2Transform's conversions, on values worked out by hand.
 */
@RunWith(RobolectricTestRunner.class)
public class SensorTransformTest {

    @Test
    public void imuReadsSignedPairsInItsOwnByteOrderAndAxisOrder() {
        short[] raw = {0xF3, 0xD0, 0xFF, 0xE0, 0x00, 0x41, 0x80, 0x00, 0xF0, 0x00, 0, 0, 0x20, 0,
                0x55, 0x01, 0xAB, 0xFE, 0x55, 0x01};
        // Accelerometer -32, 65, -32768 / 32.8; gyro -4096, 0, 8192 / 4096; magnetometer
        // Y -341 and X 341 little-endian / 341, Z 341 negated.
        assertArrayEquals(new float[]{-0.97561f, 1.98171f, -999.02439f, -1f, 0f, 2f, -1f, 1f, -1f},
                new IMUSensor().transformData(raw), 1e-4f);
    }

    /**
     * Red 300 is above 255 and clamps, while 40 and 255 pass through unchanged, which needs the
     * colour factors at 1.
     */
    @Test
    public void colourClampsEachChannelAboveFullScale() {
        assertArrayEquals(new float[]{255f, 40f, 255f},
                new ColorSensor().transformData(new short[]{0, 0, 0, 300, 0, 40, 0, 255}), 1e-6f);
    }

    @Test
    public void alcoholFitsOnTheFirstReadingAndRestoresNegativeBytes() {
        // readCounter is static; resetting it makes the first call here the one that fits,
        // whatever ran before.
        AlcoholSensor.readCounter = 0;
        AlcoholSensor alcohol = new AlcoholSensor();
        // 1241 counts = 0.99983 V: slope 1 / (1.8 - V), offset 1.8 * (1 - slope), output 0.8,
        // level 0.1586 * 0.64 - 0.1199 * 0.8.
        assertArrayEquals(new float[]{0.005584f, 0.99983f, 1.24973f, -0.44951f, 0.8f},
                alcohol.transformData(new short[]{0xF3, 0xA2, 0x04, 0xD9}), 1e-4f);
        // 15, -1 is 4095 counts = 3.29919 V, above 1.8 V: -2.9427 V^2 + 15.225 V - 17.551.
        assertArrayEquals(new float[]{0.64894f, 3.29919f, 0f, 0f, 0f},
                alcohol.transformData(new short[]{0xF3, 0xA2, 15, -1}), 1e-4f);
        // 1738 counts = 1.40024 V, below 1.8 V: mapped by the first fit to 1.30041 first.
        assertArrayEquals(new float[]{0.11228f, 1.40024f, 0f, 0f, 0f},
                alcohol.transformData(new short[]{0xF3, 0xA2, 6, 202}), 1e-4f);
    }

    @Test
    public void spo2RecordsAreReadAsSignedTwentyTwoBitCodes() {
        // From index 8 the string is FF10, which gives 255 and 16.
        assertArrayEquals(new int[]{255, 16}, SpO2Transform.ASCIItoHex("F2A00005FF10", 8));
        // 0x3FFFFF has bit 21 set and sign-extends to -1. 0x1FFFFF = 2097151 is the largest
        // positive code, and 0x200000 is the most negative, -2097152.
        assertArrayEquals(new int[]{-1, 2097151},
                SpO2Transform.RawDataToData(new int[]{0x3F, 0xFF, 0xFF, 0x1F, 0xFF, 0xFF}));
        assertArrayEquals(new int[]{-2097152, 0}, SpO2Transform.RawDataToData(new int[]{0x20, 0, 0, 0, 0, 0}));
        assertEquals(0.6f, SpO2Transform.FixedToFloatLED(1 << 20), 1e-6f);
    }

    @Test
    public void spo2AndHeartRateFollowTheirFormulas() {
        assertEquals(2f, SpO2Transform.FixedToFloatAC(3f, 1f), 0f);
        assertEquals(1.5f, SpO2Transform.FixedToFloatDC(6f, 4), 0f);
        assertEquals(97.5f, SpO2Transform.FixedToFloatSpO2(0.1f, 0.2f), 1e-5f);
        double[] ir = new double[1024];
        for (int i = 0; i < ir.length; i++) ir[i] = (i % 64 >= 32) ? 2 : 1;
        // 16 rises through the mean in 10.24 s.
        assertEquals(93.75, SpO2Transform.FixedToFloatHeartRate(ir), 1e-9);
        // With all zeros, no sample is below the mean 0, so there is no rise and the rate is 0
        // beats a minute.
        assertEquals(0, SpO2Transform.FixedToFloatHeartRate(new double[1024]), 0);
    }

    @Test
    public void spo2ReportsTwentyWhenNoBeatIsFound() {
        SpO2Sensor spo2 = new SpO2Sensor();
        spo2.setFileDataSize(2048);
        // LEDIR is static and read by transformData, so an empty argument is enough. A flat 1000
        // never rises through its mean, and the sensor reports 20 where FixedToFloatHeartRate
        // gives 0.
        Arrays.fill(SpO2Sensor.LEDIR, 1000);
        assertEquals(20f, spo2.transformData(new short[0])[5], 0f);
    }
}
