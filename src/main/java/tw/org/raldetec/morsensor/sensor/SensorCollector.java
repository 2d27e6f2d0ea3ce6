package tw.org.raldetec.morsensor.sensor;

import java.util.ArrayList;

import tw.org.raldetec.morsensor.MorSensor;

/**
 * MorSensor collector class to manage a list of supported MorSensor objects.<br>
 * Each sensor is added only once; sensors with a duplicate ID are skipped.<br>
 * Use getSupportSensorList() to iterate over the supported sensors.
 */
public class SensorCollector {

    public SensorCollector() {
        addSensor(new AlcoholSensor());
        addSensor(new ColorSensor());
        addSensor(new IMUSensor());
        addSensor(new MEMSMicSensor());
        addSensor(new PIRSensor());
        addSensor(new SpO2Sensor());
        addSensor(new THSensor());
        addSensor(new UVSensor());
    }

    /**
     * Static, so every new collector re-adds the eight sensors. The ID check keeps one per ID.
     */
    private static ArrayList<MorSensor> sSupportSensorList = new ArrayList<>();
    /**
     * Returns the shared list itself, so changes by a caller affect every collector.
     */
    public ArrayList<MorSensor> getSupportSensorList() {
        return sSupportSensorList;
    }

    private void addSensor(MorSensor sensor) {
        if(!checkDuplicateID(sensor))
            sSupportSensorList.add(sensor);
    }

    private boolean checkDuplicateID(MorSensor sensor) {
        for (MorSensor s : sSupportSensorList){
            if(sensor.getID() == s.getID()) {
                return true;
            }
        }
        return false;
    }
}
