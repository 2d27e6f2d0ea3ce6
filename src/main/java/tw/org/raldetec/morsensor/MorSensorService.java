/*
 * Builds the manager and command objects and, on a background thread started by the constructor,
 * wires them to the connection and queries the device in a fixed order: sensor list, device
 * version, firmware version, then each sensor's firmware version. Each query sends a command and
 * polls a ready flag on the shared commands object. The service becomes ready, and the connection
 * callback fires, only after every query.
 */
package tw.org.raldetec.morsensor;

import android.util.Log;

import tw.org.raldetec.morsensor.sensor.SensorCollector;

/**
 * {@code MorSensorService} lets you access the sensors of the MorSensor devices.
 * You can accomplish the following tasks:
 * <ul>
 * <li>Get {@link MorSensorManager} instance for further manipulation of sensors.</li>
 * </ul>
 */
public class MorSensorService {
	private static final String TAG = "MorSensorService";
	private SensorCollector mSensorCollector = new SensorCollector();
	private SystemMorSensorManager mManager = new SystemMorSensorManager();
	MorSensorCommands mCommands = new MorSensorCommands();
	/**
	 * Volatile because the init thread writes it while callers on other threads read it in
	 * getMorSensorManager.
	 */
	private volatile boolean isServiceReady = false;
	/**
	 * Shared by every wait loop and reset to 0 after each one, so each query gets its own 15
	 * tries.
	 */
	private short waitCount = 0;
	
	/**
     * Get the {@link MorSensorManager} to operate on MorSensor
     *
     * @return the MorSensorManager, or null if the service is not initialized yet
     */
	public MorSensorManager getMorSensorManager() {
		Log.i(TAG,"Get the MorSensorManager");
		if (isServiceReady) return mManager;
		return null;
	}

    public MorSensorService(final MorSensorConnection connection) {
        new Thread(new Runnable() {
            public void run() {
                try{
    	        	Log.i(TAG, "Initialize MorSensorService");
    				mManager.initialize();
    				// Each command is 20 shorts with the command code in slot 0 and -1 in the
    				// other 19; only the sensor version command has slot 1 changed below.
    				short[] getAllSensorCommand = {MorSensorCommands.OUT_SENSOR_LIST, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
    				short[] getMorSensorVersionCommand = {MorSensorCommands.OUT_MORSENSOR_VERSION, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
    				short[] getFirmwareVersionCommand = {MorSensorCommands.OUT_FIRMWARE_VERSION, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
    				short[] getSensorVersionCommand = {MorSensorCommands.OUT_SENSOR_VERSION, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
    				
    		    	isServiceReady = false;
    		    	// This wiring must precede the first Encode so the commands object can reach
    		    	// the connection and manager when replies arrive.
    		    	mManager.setMorSensorCommands(mCommands);
    				mCommands.setMorSensorConnection(connection);
    				mCommands.setMorSensorManager(mManager);
    	    		connection.setMorSensorCommands(mCommands);
    	    		
    	    		SystemMorSensorManager.sSupportMorSensorList = mSensorCollector.getSupportSensorList();
    	    		
    	    		// Get full MorSensor list from MorSensor device
    				mCommands.mIsSensorListReady = false;
    		    	mCommands.Encode(getAllSensorCommand);
    	    		// Waits at most 15 × 50 ms = 750 ms, then moves on even if the flag was never
    	    		// set.
    	    		while(!mCommands.mIsSensorListReady && waitCount < 15) {
    					Log.i(TAG,"Getting sensor list..." + waitCount);
    					Thread.sleep(50);
    					waitCount++;
    				}
    	    		waitCount = 0;
    	    		
    	    		// Get MorSensor version from MorSensor device
    	    		mCommands.mIsMorSensorVersionReady = false;
    		    	mCommands.Encode(getMorSensorVersionCommand);
    	    		while(!mCommands.mIsMorSensorVersionReady && waitCount < 15) {
    					Log.i(TAG,"Getting MorSensor version..." + waitCount);
    					Thread.sleep(50);
    					waitCount++;
    				}
    	    		waitCount = 0;
    	    		
    	    		// Get firmware version from MorSensor device
    	    		mCommands.mIsFirmwareVersionReady = false;
    		    	mCommands.Encode(getFirmwareVersionCommand);
    	    		while(!mCommands.mIsFirmwareVersionReady && waitCount < 15) {
    					Log.i(TAG,"Getting firmware version..." + waitCount);
    					Thread.sleep(50);
    					waitCount++;
    				}
    	    		waitCount = 0;
    	    		
    	    		// Get firmware version of every sensor from MorSensor device
    	    		for(MorSensor sensor : SystemMorSensorManager.sFullMorSensorList) {
	    	    		mCommands.mIsSensorFirmwareVersionReady = false;
	    	    		sensor.getMorSensorCommands(mCommands);
	    	    		// Slot 1 carries the sensor ID, so a sensor with ID 5 sends
	    	    		// {OUT_SENSOR_VERSION, 5, -1, ...}.
	    	    		getSensorVersionCommand[1] = (short)sensor.getID();
		    	    	mCommands.Encode(getSensorVersionCommand);
	    	    		while(!mCommands.mIsSensorFirmwareVersionReady && waitCount < 15) {
	    					Log.i(TAG,"Getting firmware version of sensor ID " + sensor.getID() + "..." + waitCount);
	    					Thread.sleep(50);
	    					waitCount++;
	    				}
	    	    		waitCount=0;
    	    		}
    	    		// Set only here, so getMorSensorManager returns null until every query above
    	    		// has finished or timed out.
    	    		isServiceReady = true;
    	    		Log.i(TAG,"MorSensorService has been initialized");
    				connection.getCallback().onManagerInitialized();
                } catch (InterruptedException e) {
                	// An interrupt ends initialization early, leaving isServiceReady false and
                	// onManagerInitialized uncalled.
                	Log.e(TAG,"Error:" + e);
                }
            }
        }).start();
    }
}
