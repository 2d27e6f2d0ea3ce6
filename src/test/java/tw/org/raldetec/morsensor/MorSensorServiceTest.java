/*
 * Checks the library through MorSensorService on a RecordingBoard, which logs every command sent
 * to it. Most tests call start with the sensors to plug in; start waits for the manager's
 * initialized callback and empties the command log. Each test then drives sensors or the manager
 * and compares three things: the commands sent, the events Recorder copied and the log lines
 * Robolectric's ShadowLog kept. The board answers inside sendPacket, so a call such as getData has
 * its events recorded by the time it returns. The last tests call decodeCommand directly to cover
 * error reports and packets the library drops.
 */
package tw.org.raldetec.morsensor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import tw.org.raldetec.morsensor.connection.MorSensorConnectionCallback;
import tw.org.raldetec.morsensor.connection.MorSensorWifiService;
import tw.org.raldetec.morsensor.sensor.ColorSensor;
import tw.org.raldetec.morsensor.sensor.MEMSMicSensor;
import tw.org.raldetec.morsensor.sensor.SpO2Sensor;
import tw.org.raldetec.morsensor.stubs.MorSensorBoardStandIn;

/**
 * The jobs of the library, each through MorSensorService and the board stand-in as a caller joins
 * them, then the rules of MorSensorCommands that they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class MorSensorServiceTest {

    /** The stand-in, keeping every command sent and able to hold back the sensor list reply. */
    static class RecordingBoard extends MorSensorBoardStandIn {
        /**
         * Stores a copy of each command, so the log holds it as it was at send time.
         */
        final List<short[]> sent = new ArrayList<>();
        /**
         * When set, any send of 0x02 waits on this latch before the board replies, which holds
         * start-up at the sensor-list step.
         */
        CountDownLatch holdSensorList;

        RecordingBoard(MorSensorConnectionCallback callback) {
            super(callback);
        }

        @Override
        public void sendPacket(short[] command) {
            sent.add(command.clone());
            try {
                if (command[0] == 0x02 && holdSensorList != null) holdSensorList.await();
            } catch (InterruptedException e) {
                // An interrupt while held becomes unchecked, so the override keeps sendPacket's
                // signature.
                throw new RuntimeException(e);
            }
            super.sendPacket(command);
        }

        /**
         * Returns command codes in send order, masked to 0..255 so they compare with int literals
         * such as 0xF1.
         */
        List<Integer> codes() {
            List<Integer> codes = new ArrayList<>();
            for (short[] command : sent) codes.add(command[0] & 0xFF);
            return codes;
        }
    }

    /** Keeps a copy of what each event carried, since the library reuses event objects. */
    static class Recorder implements MorSensorEventListener {
        final List<Integer> types = new ArrayList<>();
        /**
         * Kept at the same index as types, so of() can pair the two lists.
         */
        final List<Object> values = new ArrayList<>();
        MorSensorEvent lastEvent;

        @Override
        public void onMorSensorChanged(MorSensorEvent event) {
            lastEvent = event;
            types.add(event.getType());
            switch (event.getType()) {
                case MorSensorEvent.DATA_RECEIVE: values.add(event.getData().clone()); break;
                case MorSensorEvent.FILE_DATA_PROGRESS: values.add(event.getFileDataProgress()); break;
                case MorSensorEvent.FILE_DATA_RECEIVE: values.add(event.getFileData().clone()); break;
                case MorSensorEvent.REGCONT_RECEIVE: values.add(event.getRegCont().clone()); break;
                // TRANSMODE_RECEIVE and any other type store the transmission mode.
                default: values.add(event.getTransMode());
            }
        }

        List<Object> of(int type) {
            List<Object> found = new ArrayList<>();
            for (int i = 0; i < types.size(); i++) if (types.get(i) == type) found.add(values.get(i));
            return found;
        }
    }

    /**
     * Set by start. JUnit 4 builds a new instance for each test, so these fields never carry
     * between tests.
     */
    private RecordingBoard board;
    private MorSensorService service;
    private MorSensorManager manager;
    private final Recorder recorder = new Recorder();

    /** A stand-in whose onManagerInitialized counts ready down. */
    private static RecordingBoard newBoard(final CountDownLatch ready) {
        return new RecordingBoard(new MorSensorConnectionCallback() {
            @Override
            public void onManagerInitialized() {
                ready.countDown();
            }
        });
    }

    /** Starts the service on a stand-in with these sensors plugged in, each at version 1.0.(id % 7). */
    private MorSensorManager start(int... ids) throws InterruptedException {
        CountDownLatch ready = new CountDownLatch(1);
        board = newBoard(ready);
        board.setVersions(new int[]{2, 1, 0}, new int[]{1, 3, 7});
        for (int id : ids) board.plugSensor(id, 1, 0, id % 7);
        service = new MorSensorService(board);
        assertTrue(ready.await(5, TimeUnit.SECONDS));
        manager = service.getMorSensorManager();
        // Dropping the start-up commands leaves only the ones the test causes.
        board.sent.clear();
        return manager;
    }

    /** Registers the recorder for the sensor with this ID and returns that sensor. */
    private MorSensor listen(int id) {
        MorSensor sensor = manager.getDefaultSensorById(id);
        assertTrue(manager.registerListener(recorder, sensor));
        return sensor;
    }

    private static boolean logged(String tag, String text) {
        // True if any entry under tag contains text; ShadowLog records the android.util.Log calls
        // made during the test.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) if (item.msg.contains(text)) return true;
        return false;
    }

    @Test
    public void startAsksForSensorListAndVersionsThenCallsBack() throws Exception {
        CountDownLatch ready = new CountDownLatch(1);
        board = newBoard(ready);
        board.plugSensor(0x80, 1, 0, 0);
        board.plugSensor(0xA0, 1, 0, 0);
        // Holds the 0x02 send, so the constructor returns before the sensor list is answered and
        // the manager is still null.
        board.holdSensorList = new CountDownLatch(1);
        service = new MorSensorService(board);
        assertNull(service.getMorSensorManager());
        board.holdSensorList.countDown();
        assertTrue(ready.await(5, TimeUnit.SECONDS));
        assertNotNull(service.getMorSensorManager());
        // Start-up order is sensor list 0x02, versions 0x03 and 0x04, then one 0x11 per sensor in
        // listed order, which the two ID checks confirm.
        assertEquals(Arrays.asList(0x02, 0x03, 0x04, 0x11, 0x11), board.codes());
        assertEquals(0x80, board.sent.get(3)[1]);
        assertEquals(0xA0, board.sent.get(4)[1]);
    }

    @Test
    public void sensorListsHoldSupportedBoardSensorsOnce() throws Exception {
        // 0x80 is plugged twice and 0x99 is not a sensor the library supports. Both lists keep
        // 0x80 once, drop 0x99 and follow plug order.
        start(0x80, 0x99, 0x80, 0xA0);
        List<MorSensor> full = manager.getFullSensorList();
        assertEquals(2, full.size());
        assertEquals(0x80, full.get(0).getID());
        assertEquals(0xA0, full.get(1).getID());
        assertEquals(full, manager.getSensorList(MorSensor.SENSOR_TYPE_ALL));
        // The support list has all eight supported sensors, plugged or not.
        assertEquals(8, manager.getSupportSensorList().size());
        assertEquals(1, manager.getSensorList(SpO2Sensor.SENSOR_TYPE_SPO2).size());
        assertEquals(0xA0, manager.getDefaultSensor(SpO2Sensor.SENSOR_TYPE_SPO2).getID());
        assertNull(manager.getDefaultSensor(ColorSensor.SENSOR_TYPE_COLOR));
        assertNull(manager.getDefaultSensorById(0x99));
    }

    @Test
    public void versionsAreWhatTheBoardReported() throws Exception {
        start(0xA4);
        assertArrayEquals(new short[]{2, 1, 0}, manager.getMorSensorVersion());
        assertArrayEquals(new short[]{1, 3, 7}, manager.getFirmwareVersion());
        assertArrayEquals(new short[]{2, 0, 0}, manager.getLibraryVersion());
        MorSensor mic = manager.getDefaultSensorById(0xA4);
        // 0xA4 is 164, and 164 % 7 = 3, so the sensor reports 1.0.3.
        assertArrayEquals(new int[]{1, 0, 0xA4 % 7}, mic.getFirmwareVersion());
        assertArrayEquals(new int[]{1, 0, 0}, mic.getLibraryVersion());
    }

    @Test
    public void echoIsSentAndTheBoardsEchoLogged() throws Exception {
        start(0x80);
        manager.echo();
        // Only 0x01 goes out; the board's 0x01 reply is what gets logged as the report.
        assertEquals(Arrays.asList(0x01), board.codes());
        assertTrue(logged("MorSensorCommands", "i0x01: Echo report"));
    }

    @Test
    public void eventsReachOnlyListenersOfThatSensor() throws Exception {
        start(0x80, 0xC0);
        MorSensor th = listen(0x80);
        Recorder uvRecorder = new Recorder();
        MorSensor uv = manager.getDefaultSensorById(0xC0);
        manager.registerListener(uvRecorder, uv);
        board.queueReading(0x80, 0x65, 0x90, 0x80, 0x00);
        th.getData();
        assertEquals(Arrays.asList(MorSensorEvent.DATA_RECEIVE), recorder.types);
        assertTrue(uvRecorder.types.isEmpty());

        manager.unregisterListener(recorder, th);
        board.queueReading(0x80, 0x65, 0x90, 0x80, 0x00);
        th.getData();
        assertEquals(1, recorder.types.size());
        // A second unregister of the same pair must not throw.
        manager.unregisterListener(recorder, th);
    }

    @Test
    public void streamingSensorsDeliverTransformedValues() throws Exception {
        start(0x80, 0xC0, 0xD0, 0x52, 0xA2, 0xA8);
        board.queueReading(0x80, 0x65, 0x90, 0x80, 0x00);
        board.queueReading(0xC0, 44, 1);
        // 0xD0 takes 18 data bytes. Only the first is set here, which gives 124.878 for the first
        // value and 0 for the other eight.
        board.queueReading(0xD0, 0x10, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        board.queueReading(0x52, 0, 180, 0, 100, 0, 200);
        board.queueReading(0xA2, 0x0A, 0x00);
        board.queueReading(0xA8, 0x08, 0x00);
        for (int id : new int[]{0x80, 0xC0, 0xD0, 0x52, 0xA2, 0xA8}) listen(id).getData();
        List<Object> data = recorder.of(MorSensorEvent.DATA_RECEIVE);
        assertEquals(6, data.size());
        assertArrayEquals(new float[]{22.8631f, 56.5f}, (float[]) data.get(0), 1e-3f);
        assertArrayEquals(new float[]{3.0f}, (float[]) data.get(1), 1e-6f);
        assertArrayEquals(new float[]{124.878f, 0, 0, 0, 0, 0, 0, 0, 0}, (float[]) data.get(2), 1e-3f);
        assertArrayEquals(new float[]{180f, 100f, 200f}, (float[]) data.get(3), 1e-6f);
        // 0xA2's second value is volts: 0x0A00 = 2560 counts * 3.3 / 4096 = 2.0625. Above 1.8 V,
        // the first value is -2.9427 V^2 + 15.225 V - 17.551 = 1.3326.
        assertEquals(1.3326f, ((float[]) data.get(4))[0], 1e-3f);
        assertEquals(2.0625f, ((float[]) data.get(4))[1], 1e-6f);
        assertArrayEquals(new float[]{1.65f}, (float[]) data.get(5), 1e-6f);

        manager.getDefaultSensorById(0x80).stopData();
        assertEquals(0x22, board.sent.get(board.sent.size() - 1)[0]);
    }

    @Test
    public void colourSensorCalibratesTheNextReadingAndSwitchesItsLed() throws Exception {
        start(0x52);
        ColorSensor color = (ColorSensor) listen(0x52);
        color.setCalibration();
        // The first reading after setCalibration is the reference, so each factor becomes 255 /
        // 200 = 1.275. The next reading gives 180 * 1.275 = 229.5, 100 * 1.275 = 127.5 and 200 *
        // 1.275 = 255.
        board.queueReading(0x52, 0, 200, 0, 200, 0, 200);
        board.queueReading(0x52, 0, 180, 0, 100, 0, 200);
        color.getData();
        List<Object> data = recorder.of(MorSensorEvent.DATA_RECEIVE);
        assertArrayEquals(new float[]{255f, 255f, 255f}, (float[]) data.get(0), 1e-3f);
        assertArrayEquals(new float[]{229.5f, 127.5f, 255f}, (float[]) data.get(1), 1e-3f);

        board.sent.clear();
        color.turnOnLED();
        color.turnOffLED();
        // 0x31 is the LED command, and the colour sensor's LED is 3; the last byte is 1 for on and
        // 0 for off.
        assertArrayEquals(new short[]{0x31, 3, 1}, Arrays.copyOf(board.sent.get(0), 3));
        assertArrayEquals(new short[]{0x31, 3, 0}, Arrays.copyOf(board.sent.get(1), 3));

        // A factor below 1 still clamps at 255, and a channel reading 0 keeps its factor 1.275.
        color.setCalibration();
        // Channels are the low bytes at indices 3, 5 and 7. Red 340 sets factor 255 / 340 = 0.75
        // and blue 255 sets 1, so 400 * 0.75 = 300 clamps to 255, 50 * 1.275 = 63.75 and 100 stays
        // 100.
        color.transformData(new short[]{0, 0, 0, 340, 0, 0, 0, 255});
        assertArrayEquals(new float[]{255f, 63.75f, 100f},
                color.transformData(new short[]{0, 0, 0, 400, 0, 50, 0, 100}), 1e-3f);

        // Calibrating on full scale sets every factor back to 1 for the other tests.
        color.setCalibration();
        color.transformData(new short[]{0, 0, 0, 255, 0, 255, 0, 255});
    }

    @Test
    public void transmissionModeIsSetAndReported() throws Exception {
        start(0xC0);
        MorSensor uv = listen(0xC0);
        // The mode goes out as 0x21, ID, mode. The board stores it and returns it in answer to the
        // 0x14 query.
        uv.setTransMode(MorSensorCommands.OUT_OUT_SET_TRANSMISSION_CONTINUOUS);
        assertArrayEquals(new short[]{0x21, 0xC0, 1}, Arrays.copyOf(board.sent.get(0), 3));
        uv.getTransMode();
        assertEquals(Arrays.asList((Object) 1), recorder.of(MorSensorEvent.TRANSMODE_RECEIVE));
    }

    @Test
    public void registersAreWrittenAndReadBackAndFailedReadsOnlyLogged() throws Exception {
        start(0x80, 0xA0);
        MorSensor th = listen(0x80);
        SpO2Sensor spo2 = (SpO2Sensor) listen(0xA0);
        // The board keeps the three values under 0x80 * 65536 + 0x0102 and sends them back with
        // address and count on the read.
        th.setRegisterContent(0x0102, new int[]{7, 8, 9});
        th.getRegisterContent(0x0102);
        // SpO2 LED switching is a four-value write to register 0x22, which reads back as 3, 1, 9,
        // 9 when on and 3, 1, 0, 0 when off.
        spo2.turnOnLED();
        spo2.getRegisterContent(0x22);
        spo2.turnOffLED();
        spo2.getRegisterContent(0x22);
        List<Object> regs = recorder.of(MorSensorEvent.REGCONT_RECEIVE);
        // A register event holds address, count and values; the slot after the last value reads
        // -1.
        assertArrayEquals(new int[]{0x0102, 3, 7, 8, 9, -1}, Arrays.copyOf((int[]) regs.get(0), 6));
        assertArrayEquals(new int[]{0x22, 4, 3, 1, 9, 9}, Arrays.copyOf((int[]) regs.get(1), 6));
        assertArrayEquals(new int[]{0x22, 4, 3, 1, 0, 0}, Arrays.copyOf((int[]) regs.get(2), 6));

        // 0x0300 was never written, so the board answers 0xFF, 0xFF, 0xFF. The library only logs
        // this, and no fourth event arrives.
        th.getRegisterContent(0x0300);
        assertEquals(3, recorder.types.size());
        assertTrue(logged("MorSensorCommands", "Error: Retreived register contant"));
    }

    @Test
    public void ledStateIsSentOnlyForKnownLeds() throws Exception {
        start(0x80);
        MorSensor th = manager.getDefaultSensorById(0x80);
        th.modifyLEDState(MorSensorCommands.OUT_OUT_MCU_LED_D2, MorSensorCommands.OUT_OUT_OUT_ON);
        // LED 9 is unknown, so nothing is sent for it; D2 goes out as LED 1.
        th.modifyLEDState(9, MorSensorCommands.OUT_OUT_OUT_ON);
        assertEquals(1, board.sent.size());
        assertArrayEquals(new short[]{0x31, 1, 1}, Arrays.copyOf(board.sent.get(0), 3));
    }

    @Test
    public void spo2MeasurementFetchesTheFileAsksAgainForLostPacketsAndReports() throws Exception {
        start(0xA0);
        MorSensor spo2 = listen(0xA0);
        // 2048 records, red and IR in turn, each a square wave of 32 low then 32 high samples.
        byte[] file = new byte[2048 * 16];
        for (int k = 0; k < 2048; k++) {
            // Each level lasts 32 pairs, which is 0.32 s at 100 pairs a second, so one period is
            // 0.64 s.
            boolean high = (k / 2) % 64 >= 32;
            int led = (k % 2 == 0) ? (high ? 1100000 : 900000) : (high ? 1200000 : 800000);
            file[k * 16] = (byte) (led >> 16);
            file[k * 16 + 1] = (byte) (led >> 8);
            file[k * 16 + 2] = (byte) led;
        }
        // Packet 5 is lost on the 0xF2 pass, so after 0xF1 and 0xF2 the library asks for it alone
        // with 0x13 at address 0, 5.
        board.setFile(0xA0, file, 5);
        spo2.getData();

        assertEquals(Arrays.asList(0xF1, 0xF2, 0x13), board.codes());
        assertArrayEquals(new short[]{0x13, 0xA0, 0, 5}, Arrays.copyOf(board.sent.get(2), 4));
        assertEquals(2047, recorder.of(MorSensorEvent.FILE_DATA_PROGRESS).size());
        List<Object> data = recorder.of(MorSensorEvent.DATA_RECEIVE);
        assertEquals(1, data.size());
        float[] values = (float[]) data.get(0);
        // R = (0.2 / 2.0) / (0.4 / 2.0) = 0.5: 110 - 25 * 0.5. 16 beats in 10.24 s: 93.75 a minute.
        assertEquals(97.5f, values[4], 0.011f);
        assertEquals(93.7f, values[5], 1e-4f);
        // 1024 is half of the 2048 alternating records, which is the number of IR samples.
        assertEquals(1024f, values[6], 0f);
    }

    @Test
    public void spo2FileOfAllZeroRecordsIsRefusedAsNoSdCard() throws Exception {
        start(0xA0);
        MorSensor spo2 = listen(0xA0);
        board.setFile(0xA0, new byte[2048 * 16]);
        spo2.getData();
        assertTrue(logged("SpO2Sensor", "MorSensor not find the SD card."));
        assertTrue(recorder.of(MorSensorEvent.DATA_RECEIVE).isEmpty());
    }

    @Test
    public void recordingsArriveWholeAndAreSaved() throws Exception {
        start(0xA4);
        MEMSMicSensor mic = (MEMSMicSensor) listen(0xA4);
        byte[] first = new byte[80];
        for (int i = 0; i < first.length; i++) first[i] = (byte) (i * 7 - 100);
        // Packet 2 of the five is lost and fetched again, and the file event still carries all 80
        // bytes in order.
        board.setFile(0xA4, first, 2);
        mic.getData();
        assertEquals(Arrays.asList(0xF1, 0xF2, 0x13), board.codes());
        assertArrayEquals(first, (byte[]) recorder.of(MorSensorEvent.FILE_DATA_RECEIVE).get(0));
        File saved = File.createTempFile("recording", ".raw");
        assertTrue(mic.saveAudioFile(saved.getPath()));
        assertArrayEquals(first, Files.readAllBytes(saved.toPath()));

        // A second recording reports its own progress from its first packet.
        recorder.types.clear();
        recorder.values.clear();
        // 64 bytes make four packets; a first progress value below 1 shows the count restarted for
        // this file.
        board.setFile(0xA4, new byte[64]);
        mic.getData();
        assertTrue((Float) recorder.of(MorSensorEvent.FILE_DATA_PROGRESS).get(0) < 1);

        byte[] other = {1, 2, 3};
        // The two-argument form writes the given bytes instead of the last recording.
        assertTrue(mic.saveAudioFile(saved.getPath(), other));
        assertArrayEquals(other, Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void customCommandIsSentUncheckedAndRawDataCopiesTheLastPacket() throws Exception {
        start(0x80);
        MorSensor th = manager.getDefaultSensorById(0x80);
        // The board does not know 0x55 and answers 0xE1, 0x01, which readRawData then copies as
        // the last packet received.
        short[] unknown = {0x55, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
        th.sendCustomCommand(unknown);
        assertArrayEquals(unknown, board.sent.get(0));
        short[] raw = new short[20];
        th.readRawData(raw);
        assertArrayEquals(new short[]{0xE1, 0x01, 0}, Arrays.copyOf(raw, 3));
    }

    @Test
    public void boardErrorReportsAreLoggedAndUnknownCodesWarned() throws Exception {
        start(0x80);
        String[] expected = {"Command ID Error", "Sensor ID Error", "LED ID Error", "Content Error",
                "State Error", "Warning: 6 is an unrecognized error code!"};
        for (int code = 1; code <= 6; code++) {
            // 0xE1 is the board's error report: codes 1 to 5 have names and 6 does not.
            board.decodeCommand(new byte[]{(byte) 0xE1, (byte) code});
            assertTrue(expected[code - 1], logged("MorSensorCommands", expected[code - 1]));
        }
    }

    @Test
    public void byteArrayTransformReadsSignedBytesAsUnsigned() throws Exception {
        start(0x80);
        float[] values = manager.getDefaultSensorById(0x80)
                .transformData(new byte[]{(byte) 0xF3, (byte) 0x80, 0x65, (byte) 0x90, (byte) 0x80, 0});
        assertArrayEquals(new float[]{22.8631f, 56.5f}, values, 1e-3f);
    }

    @Test
    public void statusReportGivesItsTwentyRawValuesAsFloats() throws Exception {
        start();
        short[] raw = new short[20];
        for (int i = 0; i < 20; i++) raw[i] = (short) (i * 13);
        // 13 * 19 = 247, so each raw value comes through unchanged as a float.
        float[] values = manager.mStatusReport.transformData(raw);
        assertEquals(20, values.length);
        assertEquals(247f, values[19], 0f);
    }

    @Test
    public void eventGettersOfTheWrongTypeGiveTheirFallbacks() throws Exception {
        start(0x80);
        listen(0x80);
        board.queueReading(0x80, 0x65, 0x90, 0x80, 0x00);
        manager.getDefaultSensorById(0x80).getData();
        MorSensorEvent event = recorder.lastEvent;
        assertEquals(2, event.getData().length);
        assertNull(event.getFileData());
        assertNull(event.getRegCont());
        assertEquals(0f, event.getFileDataProgress(), 0f);
        // Getters for another event type give null, 0 or -1, and getTransMode also logs.
        assertEquals(-1, event.getTransMode());
        assertTrue(logged("MorSensorEvent", "Error: not a transMode receive event!"));
    }

    @Test
    public void wifiTransportIsAnInertPlaceholder() {
        MorSensorWifiService wifi = new MorSensorWifiService();
        assertEquals(0x02, wifi.getType());
        assertEquals(100, wifi.getPacketSize());
        assertNull(wifi.getCallback());
        assertFalse(wifi.connect("any"));
    }

    @Test
    public void encodeSendsNothingForSensorsOffTheListOrTooManyRegisterValues() throws Exception {
        start(0x80);
        // Index 7 of the support list is 0xC0, which is not plugged, so its requests send nothing
        // even with the commands object given.
        MorSensor uv = manager.getSupportSensorList().get(7);
        assertEquals(0xC0, uv.getID());
        uv.getMorSensorCommands(service.mCommands);
        uv.getData();
        uv.getTransMode();
        // A register write puts code, ID, two address bytes and a count ahead of the values. 16
        // values would need 21 bytes, one more than a 20-byte packet, so nothing is sent.
        manager.getDefaultSensorById(0x80).setRegisterContent(0x10, new int[16]);
        assertTrue(board.sent.isEmpty());
    }

    @Test
    public void decodeDispatchesNothingForUnknownModesOrSensorsOffTheList() throws Exception {
        start(0x80);
        listen(0x80);
        // Mode 7 is unknown and only logged. The 0xF3 and 0x12 packets come from 0xC0, which is
        // not on the list, so no listener hears them.
        board.decodeCommand(new byte[]{0x14, (byte) 0x80, 7});
        board.decodeCommand(new byte[]{(byte) 0xF3, (byte) 0xC0, 44, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0});
        board.decodeCommand(new byte[]{0x12, (byte) 0xC0, 0, 1, 1, 5, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0});
        assertTrue(recorder.types.isEmpty());
        assertTrue(logged("MorSensorCommands", "Error: unrecognized transmission mode! 7"));
    }
}
