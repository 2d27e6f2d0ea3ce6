/*
 * Runs the library from start to finish against MorSensorBoardStandIn. It plugs eight sensors,
 * queues two readings for each streaming sensor and a file each for 0xA0 and 0xA4, then builds
 * MorSensorService and waits for its initialized callback. Next it prints the versions the manager
 * got, registers one printing listener per listed sensor and calls getData on each. Last, it saves
 * the microphone's recording to the temporary directory.
 */
package tw.org.raldetec.morsensor.example;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import tw.org.raldetec.morsensor.MorSensor;
import tw.org.raldetec.morsensor.MorSensorEvent;
import tw.org.raldetec.morsensor.MorSensorEventListener;
import tw.org.raldetec.morsensor.MorSensorManager;
import tw.org.raldetec.morsensor.MorSensorService;
import tw.org.raldetec.morsensor.connection.MorSensorConnectionCallback;
import tw.org.raldetec.morsensor.sensor.MEMSMicSensor;
import tw.org.raldetec.morsensor.stubs.MorSensorBoardStandIn;

/**
 * The library used as a caller uses it, against the board stand-in in stubs/. Run under
 * Robolectric, the host of Android code here: mvn -B -q test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() throws Exception {
        // Counted down by onManagerInitialized. The service finishes starting off the calling
        // thread, and the manager stays null until this latch opens.
        final CountDownLatch ready = new CountDownLatch(1);
        MorSensorBoardStandIn board = new MorSensorBoardStandIn(new MorSensorConnectionCallback() {
            @Override
            public void onManagerInitialized() {
                ready.countDown();
            }
        });
        board.setVersions(new int[]{2, 1, 0}, new int[]{1, 3, 7});
        for (int id : new int[]{0x80, 0xC0, 0xD0, 0x52, 0xA2, 0xA8, 0xA0, 0xA4}) {
            // Each sensor reports version 1.0.(id % 7), so 0x80, which is 128, reports 1.0.2.
            board.plugSensor(id, 1, 0, id % 7);
        }
        // The board sends every queued reading for a sensor in answer to one 0xF3 and then drops
        // them, so one request delivers both readings. MorSensorServiceTest expects this pair to
        // give {22.8631, 56.5} and 44, 1 on 0xC0 to give 3.0.
        board.queueReading(0x80, 0x65, 0x90, 0x80, 0x00);
        board.queueReading(0x80, 0x66, 0x00, 0x70, 0x00);
        board.queueReading(0xC0, 44, 1);
        board.queueReading(0xC0, 0x90, 1);
        board.queueReading(0xD0, 0, 33, 0xFF, 0xE0, 0x10, 0, 0x10, 0, 0, 0, 0xF0, 0, 0x55, 1, 0, 0, 0xAB, 0xFE);
        board.queueReading(0xD0, 0, 66, 0, 0, 0x08, 0, 0, 0x40, 0, 0, 0, 0, 0x55, 1, 0x55, 1, 0, 0);
        board.queueReading(0x52, 0, 180, 0, 100, 0, 200);
        board.queueReading(0x52, 0, 255, 0, 128, 0, 0);
        board.queueReading(0xA2, 0x08, 0x00);
        // 0x0A00 is 2560 counts, and 2560 * 3.3 / 4096 = 2.0625 V. That is above 1.8 V, so
        // MorSensorServiceTest expects 1.3326 from the quadratic fit.
        board.queueReading(0xA2, 0x0A, 0x00);
        board.queueReading(0xA8, 0x08, 0x00);
        board.queueReading(0xA8, 0x0F, 0xFF);

        // 2048 SpO2 records at 100 red and 100 IR readings a second, pulsing 72 times a minute.
        byte[] spo2 = new byte[2048 * 16];
        // Even k is a red record and odd k an IR one. k / 2 counts pairs at 100 a second, so a 1.2
        // Hz cosine gives 72 beats a minute.
        for (int k = 0; k < 2048; k++) {
            double pulse = Math.cos(2 * Math.PI * 1.2 * (k / 2) / 100.0);
            // Red swings 1,000,000 +/- 10,000 and IR 1,200,000 +/- 24,000. Both stay below 2^21,
            // so the 22-bit sign bit stays clear.
            int led = (k % 2 == 0) ? (int) (1000000 + 10000 * pulse) : (int) (1200000 + 24000 * pulse);
            int[] words = {led, 2000};
            for (int w = 0; w < 2; w++) {
                for (int b = 0; b < 3; b++) {
                    spo2[k * 16 + w * 3 + b] = (byte) (words[w] >> (16 - 8 * b));
                }
            }
        }
        board.setFile(0xA0, spo2);
        byte[] recording = new byte[80];
        for (int i = 0; i < recording.length; i++) {
            recording[i] = (byte) (100 * Math.sin(i / 4.0));
        }
        board.setFile(0xA4, recording);

        // Starting sends 0x02, 0x03 and 0x04, then one 0x11 per listed sensor, as
        // MorSensorServiceTest checks.
        MorSensorService service = new MorSensorService(board);
        ready.await(10, TimeUnit.SECONDS);
        MorSensorManager manager = service.getMorSensorManager();
        System.out.println("MorSensor version " + Arrays.toString(manager.getMorSensorVersion())
                + ", firmware " + Arrays.toString(manager.getFirmwareVersion())
                + ", library " + Arrays.toString(manager.getLibraryVersion()));

        MorSensorEventListener listener = new MorSensorEventListener() {
            @Override
            public void onMorSensorChanged(MorSensorEvent event) {
                String sensor = event.getSensor().getClass().getSimpleName();
                if (event.getType() == MorSensorEvent.DATA_RECEIVE) {
                    System.out.println(sensor + " data " + Arrays.toString(event.getData()));
                } else if (event.getType() == MorSensorEvent.FILE_DATA_RECEIVE) {
                    System.out.println(sensor + " file of " + event.getFileData().length + " bytes");
                }
            }
        };
        for (MorSensor sensor : manager.getSensorList(MorSensor.SENSOR_TYPE_ALL)) {
            System.out.println(String.format("Sensor 0x%02X %s, firmware %s", sensor.getID(),
                    sensor.getClass().getSimpleName(), Arrays.toString(sensor.getFirmwareVersion())));
            manager.registerListener(listener, sensor);
        }
        // For 0xA0 and 0xA4, getData first fetches the file set above with 0xF1 and 0xF2. 0xA0
        // then reports computed values as data, and 0xA4 reports the bytes as a file event.
        for (MorSensor sensor : manager.getFullSensorList()) {
            sensor.getData();
        }

        File saved = new File(System.getProperty("java.io.tmpdir"), "morsensor-recording.raw");
        // Writes the recording 0xA4 last delivered, the 80 bytes above, and returns whether that
        // succeeded.
        MEMSMicSensor mic = (MEMSMicSensor) manager.getDefaultSensorById(MEMSMicSensor.SENSOR_ID_0XA4);
        System.out.println("saveAudioFile " + mic.saveAudioFile(saved.getPath()) + ": " + saved
                + ", " + saved.length() + " bytes");
    }
}
