package tw.org.raldetec.morsensor;

import android.util.Log;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import tw.org.raldetec.morsensor.sensor.StatusReportVirtualSensor;

/**
 * {@code MorSensorManager} lets you access the sensors of the MorSensor devices.
 * You can accomplish the following tasks:
 * <ul>
 * <li>Monitor sensor events.</li>
 * <li>Determine a sensor's capabilities.</li>
 * </ul>
 * 
 * Get MorSensorManager instance by calling {@link MorSensorService#getMorSensorManager()}.
 */
public abstract class MorSensorManager {
	private static final String TAG = "MorSensorManager";
	// Library version (2.0.0)
	protected static short[] sLibraryVersion = new short[]{2, 0, 0};
	/**
	 * Lists are cached per type on first request and never cleared, so later changes to the full
	 * list do not reach cached typed lists.
	 */
	private final SparseArray<List<MorSensor>> mMorSensorListByType =
        		new SparseArray<List<MorSensor>>();
    public StatusReportVirtualSensor mStatusReport = new StatusReportVirtualSensor();
	protected abstract void initialize();
	/**
	 * Returns a list of all sensors.
     * 
	 * @return {@code List<MorSensor>}
	 */
	public List<MorSensor> getFullSensorList() {
		return getFullSensorListImpl();
	}
	protected abstract List<MorSensor> getFullSensorListImpl();
	/**
	 * Returns the list of sensors supported by this library.
	 * 
	 * @return {@code List<MorSensor>}
	 */
	public List<MorSensor> getSupportSensorList() {
		return getSupportSensorListImpl();
	}
	protected abstract List<MorSensor> getSupportSensorListImpl();
	/**
	 * Returns a list of all the sensors of the specified type.  This method is caches internally
     * so it can be called frequently.
     * 
	 * @param type of sensors requested, -1 for all sensors. 
	 * @return {@code List<MorSensor>}
	 */
	public List<MorSensor> getSensorList(int type) {
		// cache the returned lists the first time
		List<MorSensor> list;
        // This is fetched on every call, even when the cache already holds the answer.
        final List<MorSensor> fullList = getFullSensorList();
        list = mMorSensorListByType.get(type);
        if (list == null) {
        	if (type == MorSensor.SENSOR_TYPE_ALL) {
        		// For -1 the full list is wrapped without copying, so the cached list is a view of
        		// the list returned at that first call.
        		list = fullList;
        	} else {
        		list = new ArrayList<MorSensor>();
        		for (MorSensor sensor : fullList) {
        			if (sensor.getType() == type) {
        				list.add(sensor);
        			}
        		}
        	}
        	// Callers get a read-only list, so the cached entry cannot be changed through it.
        	list = Collections.unmodifiableList(list);
        	mMorSensorListByType.append(type, list);
        }
        Log.i(TAG, "Return the sensor list of type " + type);
        return list;
	}
	/**
	 * Get the default sensor for a given type. 
	 * @param type of sensor requested.
	 * @return {@link MorSensor}
	 */
	public MorSensor getDefaultSensor(int type) {
        // Return the first sensor of the type
        List<MorSensor> l = getSensorList(type);
        // Returns null when no sensor has this type.
        return l.isEmpty() ? null : l.get(0);
    }
	/**
	 * Get the default sensor for a given ID. 
	 * @param sensorID ID of sensor requested.
	 * @return {@link MorSensor}
	 */
	public MorSensor getDefaultSensorById(int sensorID) {
        // The first sensor with a matching ID wins. Returns null when none matches.
        for (MorSensor sensor: getFullSensorList()) {
        	if (sensor.getID() == sensorID) {
        		return sensor;
        	}
        }
        return null;
    }
	/**
	 * This function will send an echo signal to the MorSensor device.
	 */
	public void echo() {
		echoImpl();
	}
	protected abstract void echoImpl();
	/**
	 * Get the version number of the MorSensor device.
	 * @return {@code short[]}
	 */
	public short[] getMorSensorVersion() {
		return getMorSensorVersionImpl();
	}
	protected abstract short[] getMorSensorVersionImpl();
	/**
	 * Get the firmware version number of the MorSensor device.
	 * @return {@code short[]}
	 */
	public short[] getFirmwareVersion() {
		return getFirmwareVersionImpl();
	}
	protected abstract short[] getFirmwareVersionImpl();
	/**
	 * Get the version number of the MorSensorLibrary.
	 * @return {@code short[]}
	 */
	public short[] getLibraryVersion() { return getLibraryVersionImpl(); }
	/**
	 * The same static array is returned on every call, so a caller writing into it changes what
	 * later calls return.
	 */
	protected short[] getLibraryVersionImpl() { return sLibraryVersion; }
	protected abstract boolean registerListenerImpl(MorSensorEventListener listener, MorSensor sensor);
	/**
	 * Registers a listener for given MorSensor.
	 * 
	 * @param listener A {@link MorSensorEventListener} object.
	 * @param sensor Sensors that MorSensorEventListener wish to receive information.
	 * @return the result of the registration.
	 * @see MorSensorEventListener
	 */
	public boolean registerListener(MorSensorEventListener listener, MorSensor sensor) {
    	// There is no null check here, so sensor must be non-null or getID throws before
    	// registration.
    	Log.i(TAG, "Register Sensor ID " + sensor.getID());
    	return registerListenerImpl(listener, sensor);
    }
	
	protected abstract void unregisterListenerImpl(MorSensorEventListener listener, MorSensor sensor);
	/**
	 * Unregisters a listener for the given sensor.
	 * 
	 * @param listener A {@link MorSensorEventListener} object.
	 * @param sensor the sensor to stop listening to.
	 * @see MorSensorEventListener
	 */
	public void unregisterListener(MorSensorEventListener listener, MorSensor sensor) {
	    // A null listener or sensor makes this a no-op instead of reaching the implementation.
	    if (listener == null || sensor == null) {
	    	Log.i(TAG,"No listeners or sensors!");
	        return;
	    }
		Log.i(TAG, "Unregister Sensor ID " + sensor.getID());
	    unregisterListenerImpl(listener, sensor);
	}
}
