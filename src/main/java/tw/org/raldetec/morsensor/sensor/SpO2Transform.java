package tw.org.raldetec.morsensor.sensor;

/**
 * Conversions for the SpO2 file of sensor 0xA0. Each 16-byte file packet is one record: bytes 0-2
 * hold the LED reading and bytes 3-5 the ambient reading of the same LED, each a 24-bit
 * big-endian word with a 22-bit two's-complement ADC code (bit 21 is the sign).
 */
final class SpO2Transform {

	/** IR samples per second: one IR and one red record every 10 ms. */
	static final int IR_SAMPLE_RATE = 100;

	/**
	 * Values of the hex character pairs of {@code hex} from {@code startIndex} to the end, each
	 * 0..255. Example: "F20A01FF" from 4 gives {1, 255}.
	 */
	static int[] ASCIItoHex(String hex, int startIndex) {
		int[] values = new int[(hex.length() - startIndex) / 2];
		for (int i = 0; i < values.length; i++) {
			values[i] = Integer.parseInt(hex.substring(startIndex + 2 * i, startIndex + 2 * i + 2), 16);
		}
		return values;
	}

	/**
	 * {led, ambient} from the first six values of a record, each sign-extended from 22 bits.
	 * Example: 0x3F, 0xFF, 0xFF gives -1.
	 */
	static int[] RawDataToData(int[] raw) {
		int led = (raw[0] << 16) | (raw[1] << 8) | raw[2];
		int ambient = (raw[3] << 16) | (raw[4] << 8) | raw[5];
		return new int[]{(led << 10) >> 10, (ambient << 10) >> 10};
	}

	/** Volts of an ADC code: code * 1.2 / 2^21, so 2^20 gives 0.6. */
	static float FixedToFloatLED(int code) {
		return (float) code * 1.2f / (float) Math.pow(2, 21);
	}

	/** The AC part of a signal: its span from min to max. */
	static float FixedToFloatAC(float max, float min) {
		return max - min;
	}

	/** The DC part of a signal: the mean of its summed samples. */
	static float FixedToFloatDC(float sum, int count) {
		return sum / count;
	}

	/** SpO2 in percent from the red and IR AC/DC ratios: R = red / ir, SpO2 = 110 - 25 * R. */
	static float FixedToFloatSpO2(float red, float ir) {
		return 110f - 25f * (red / ir);
	}

	/**
	 * Beats per minute from IR samples taken at IR_SAMPLE_RATE: each rise through the samples'
	 * mean is one beat. 0 when no beat is found.
	 */
	static double FixedToFloatHeartRate(double[] ir) {
		double mean = 0;
		for (double sample : ir) {
			mean += sample / ir.length;
		}
		int beats = 0;
		for (int i = 1; i < ir.length; i++) {
			if (ir[i - 1] < mean && ir[i] >= mean) {
				beats++;
			}
		}
		return beats * 60.0 * IR_SAMPLE_RATE / ir.length;
	}
}
