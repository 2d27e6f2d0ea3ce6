/*
 * Keeps the sensor lists and version numbers, and sends each decoded incoming packet to registered
 * listeners by its message ID. Each listener gets its own queue, which holds one reusable event
 * per sensor ID. For file transfers, a size packet triggers a request for the data. Data packets
 * are appended until the transfer is complete. Each lost packet is then requested one at a time
 * until none remain. Finally, the result goes out as transformed data for the 0xA0 sensor or as
 * raw file bytes for the 0xA4 sensor. The lists, version arrays, lostIndex and complete are
 * static, so every instance of this manager shares them.
 */
package tw.org.raldetec.morsensor;

import android.util.Log;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import tw.org.raldetec.morsensor.sensor.MEMSMicSensor;
import tw.org.raldetec.morsensor.sensor.SpO2Sensor;
import tw.org.raldetec.morsensor.sensor.StatusReportVirtualSensor;

public class SystemMorSensorManager extends MorSensorManager {
	
	private static final String TAG = "SystemMorSensorManager";
	
	/**
	 * Static, so every manager instance shares it and initialize() on any instance clears it; the
	 * getter returns the list itself, so callers can change its contents.
	 */
	protected static ArrayList<MorSensor> sFullMorSensorList = new ArrayList<MorSensor>();
    @Override
    protected List<MorSensor> getFullSensorListImpl() {
        return sFullMorSensorList;
    }
    
    protected static ArrayList<MorSensor> sSupportMorSensorList = new ArrayList<MorSensor>();
    @Override
    protected List<MorSensor> getSupportSensorListImpl() {
        return sSupportMorSensorList;
    }

    
    
    /**
     * Each key maps to a queue of one event per sensor that listener registered for;
     * unregisterListenerImpl drops a listener once its last sensor is removed.
     */
    private final HashMap<MorSensorEventListener, MorSensorEventQueue> mMorSensorListeners =
        new HashMap<MorSensorEventListener, MorSensorEventQueue>();
    
    private MorSensorCommands mCommands;
    /**
     * echoImpl encodes through this object, so it has to be set before any echo is sent.
     */
    protected void setMorSensorCommands(MorSensorCommands commands) {
	    mCommands=commands;
    }
       
    
    
    /**
     * Clears the shared sensor list and all listener registrations, and zeroes both version
     * triples in place rather than replacing the arrays.
     */
    @Override
    protected void initialize() {
        
        // Full Morsensor List
    	sFullMorSensorList.clear();
    	
        // Listener <-> Event Queue
    	mMorSensorListeners.clear();
    	
    	// MorSensor Version
    	sMorSensorVersion[0]=0;
  	    sMorSensorVersion[1]=0; 
  	    sMorSensorVersion[2]=0;
    	// Firmware Version
    	sFirmwareVersion[0]=0;
    	sFirmwareVersion[1]=0; 
    	sFirmwareVersion[2]=0;
		
	}
	
	
	
	/**
	 * Three shorts, zeroed by initialize(); the getter returns this array itself, not a copy.
	 */
	protected static short[] sMorSensorVersion={0,0,0};
	@Override
	protected short[] getMorSensorVersionImpl() {
		return sMorSensorVersion;
	}
	
	protected static short[] sFirmwareVersion={0,0,0};
	@Override
	protected short[] getFirmwareVersionImpl() {
		return sFirmwareVersion;
	}
	
	@Override
	protected short[] getLibraryVersionImpl() {
		return sLibraryVersion;
	}



	@Override
	protected void echoImpl() { 
  	  
  	  // Morsensor update echo
  	  short[] setEcho={-1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
  			        -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
  	  // The command is a fixed 20-slot array; only slot 0 carries the echo opcode and the rest
  	  // keep -1, as in the other command arrays built here.
  	  setEcho[0]=MorSensorCommands.OUT_ECHO;
	  mCommands.Encode(setEcho);

	}
	
	
	
	@Override
	protected boolean registerListenerImpl(MorSensorEventListener listener, MorSensor sensor) {
		
		// verify sensor and listener
        if (listener == null || sensor == null) {
            Log.e(TAG, "sensor or listener is null");
            return false;
        }
        
    	// find sensor event queue (if any) for this listener.
    	MorSensorEventQueue queue = mMorSensorListeners.get(listener);
		// The first registration of a listener creates its queue; later calls reuse it, so one
		// listener can follow several sensors.
		if (queue == null) {
			
			Log.i(TAG, "Null sensor event queue, create a new queue");
			queue = new MorSensorEventQueue(listener);
			mMorSensorListeners.put(listener, queue);
			
		} 
		
		// Registering the same sensor again replaces its event with a fresh one, because
		// SparseArray.put overwrites the entry for that ID.
		queue.addMorSensor(sensor);
		return true;
		
	}

	
	@Override
	protected void unregisterListenerImpl(MorSensorEventListener listener, MorSensor sensor) {
		
    	// find sensor event queue (if any) for this listener.
    	MorSensorEventQueue queue = mMorSensorListeners.get(listener);
    	// An unknown listener, or one whose last sensor was already removed, has no queue and
    	// nothing to remove.
    	if (queue == null) {
    		return;
    	}
    	queue.removeMorSensor(sensor); 
    	
    	// Removing the queue when it is empty keeps the map limited to listeners that still follow
    	// at least one sensor.
    	if (queue.mMorSensorEvents.size()==0) {
    		
    		mMorSensorListeners.remove(listener);
    		    		
    	}

	}
	
	
	/**
	 * Holds, for one listener, a single event object per sensor ID; each dispatch method refills
	 * that object and passes the same instance to the listener on every call.
	 */
	static final class MorSensorEventQueue {
			
		private final MorSensorEventListener mListener;
		private final SparseArray<MorSensorEvent> mMorSensorEvents = new SparseArray<MorSensorEvent>(); // sensor ID and its latest event
		
		
		protected MorSensorEventQueue(MorSensorEventListener listener) {
			
			Log.i(TAG, "Create a new Sensor Event Queue for this listener");
			mListener=listener;
		}
		
		protected boolean addMorSensor(MorSensor sensor) {
			
			return addMorSensorEvent(sensor);
			
		}
		
		
		protected boolean addMorSensorEvent(MorSensor sensor) {
			
			Log.i(TAG, "Add sensor ID "+sensor.getID()+"'s event to the queue");
	        // The event's data buffer is sized from the sensor's maximum values length;
	        // dispatchDataEvent later checks the event against that length.
	        MorSensorEvent event = new MorSensorEvent(sensor.getMaxLengthValuesArray());
	        mMorSensorEvents.put(sensor.getID(), event);
	        
	        return false;
	    }
		
		protected boolean removeMorSensor(MorSensor sensor) {
			
			return removeMorSensorEvent(sensor);
			
		}
				
		protected boolean removeMorSensorEvent(MorSensor sensor) {
	    	
	    	mMorSensorEvents.delete(sensor.getID()); 
	        
	        return false;
	    }
		
		
		/**
		 * Listeners are offered every packet; a queue that never registered this sensor logs and
		 * returns without calling its listener.
		 */
		private void dispatchDataEvent(MorSensor sensor, float values[], String note) {
            
        	final MorSensorEvent event = mMorSensorEvents.get(sensor.getID());
        	if (event==null) {
        		Log.e(TAG, "No events registered for Sensor ID "+sensor.getID());
        		return;
        	}
        	event.setEventInfo(sensor, note, MorSensorEvent.DATA_RECEIVE);   
        	// A mismatch happens if the sensor's maximum length differs from the one used when
        	// this event was created; the data is then dropped rather than written into the event.
        	int length = event.getDataLength();
            if (length != sensor.getMaxLengthValuesArray()) {
            	Log.e(TAG, "Error: The event and sensor are not matched");
                return;
            }
            event.setData(values);
            Log.i(TAG, "Call onMorSensorChanged for Sensor ID "+event.getSensor().getID());
            mListener.onMorSensorChanged(event);
            
        }
        
        
		/**
		 * Delivers a register read-back as an int array: slot 0 is the address, slot 1 the size
		 * and the following slots the contents, as built in dispatchMorSensorEvent.
		 */
		private void dispatchRegisterValuesEvent(MorSensor sensor, int values[], String note) {
            
        	final MorSensorEvent event = mMorSensorEvents.get(sensor.getID());
        	if (event==null) {
        		Log.e(TAG, "No events registered for Sensor ID "+sensor.getID());
        		return;
        	}
        	event.setEventInfo(sensor, note, MorSensorEvent.REGCONT_RECEIVE);
            event.setRegister(values);
            Log.i(TAG, "Call onMorSensorChanged for Sensor ID "+event.getSensor().getID());
            mListener.onMorSensorChanged(event);
            
        }
        
        
        /**
         * The single int is the transmission mode taken from byte 2 of the incoming packet.
         */
        private void dispatchTransmissionModeEvent(MorSensor sensor, int value, String note) {
            
        	final MorSensorEvent event = mMorSensorEvents.get(sensor.getID());
        	if (event==null) {
        		Log.e(TAG, "No events registered for Sensor ID "+sensor.getID());
        		return;
        	}
        	event.setEventInfo(sensor, note, MorSensorEvent.TRANSMODE_RECEIVE);
        	event.setTransmode(value);
            Log.i(TAG, "Call onMorSensorChanged for Sensor ID "+event.getSensor().getID());
            mListener.onMorSensorChanged(event);
            
        }
        
        
		private void dispatchFileDataEvent(MorSensor sensor, byte values[], String note) {
            
        	final MorSensorEvent event = mMorSensorEvents.get(sensor.getID());
        	if (event==null) {
        		Log.e(TAG, "No events registered for Sensor ID "+sensor.getID());
        		return;
        	}
        	event.setEventInfo(sensor, note, MorSensorEvent.FILE_DATA_RECEIVE);
        	
        	// Builds a log line with every byte of the file before it is handed on to the
        	// listener.
        	String transferResult = "filedata: ";
			for (byte aByte : values) {
				transferResult += aByte + " ";
			}
			Log.e(TAG, transferResult);
        	
        	event.setFileData(values);
            Log.i(TAG, "Call onMorSensorChanged for Sensor ID "+event.getSensor().getID());
            mListener.onMorSensorChanged(event);
            
        }
        
        
        
		/**
		 * Sent once per received file packet, so listeners see the progress after each append.
		 */
		private void dispatchFileDataProgressEvent(MorSensor sensor, float progress, String note) {
            
        	final MorSensorEvent event = mMorSensorEvents.get(sensor.getID());
        	if (event==null) {
        		Log.e(TAG, "No events registered for Sensor ID "+sensor.getID());
        		return;
        	}
        	event.setEventInfo(sensor, note, MorSensorEvent.FILE_DATA_PROGRESS);
        	Log.e(TAG, "progress: " + progress);
        	
        	event.setFileDataProgress(progress);
            Log.i(TAG, "Call onMorSensorChanged for Sensor ID "+event.getSensor().getID());
            mListener.onMorSensorChanged(event);
            
        }
		
	}
	

	//for get lost data(complete-->call the data back)
	private static int lostIndex = 0;
	/**
	 * Set by appendFileData for each IN_FILE_DATA packet; it is static, so the value is shared
	 * across instances.
	 */
	private static boolean complete =  false;

		
	/**
	 * Finds the sensor by ID in the full list, then branches on messageID. The payload layout in
	 * values starts at index 2 for every case handled here.
	 */
	protected void dispatchMorSensorEvent(int messageID, int id, short[] values, String info) {
		
		MorSensor sensor=null;
		for (MorSensor aSensor : getFullSensorList()) {
			if (aSensor.getID() == id) {
				sensor = aSensor;
				break;
			}
		}

		if (sensor==null) {
			// The status-report virtual sensor is not in the full list, so its ID is matched here;
			// any other unknown ID is logged and the packet is dropped.
			if (id==StatusReportVirtualSensor.SENSOR_ID_MINUS_1) sensor=mStatusReport; 
			else {
				Log.i(TAG, "Warning: Dispatch event failed! Sensor ID " + id+" cannot be found!");
				return; 
			}	
		}
		
		int index = 0;


	 switch (messageID) {

				// register values
				case MorSensorCommands.IN_REGISTOR_CONTENT:
					// Bytes 2 and 3 form a big-endian address, e.g. 0x01 and 0x02 give 1*256+2 =
					// 258; a high byte of 128 or more wraps negative when cast to short.
					final short address = (short) (values[2] * 256 + values[3]);
					final short contentSize = values[4];
					final int[] regCont = {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
					regCont[0] = address;
					regCont[1] = contentSize;
					// Copies at most contentSize values, at most 18 so they fit after the two
					// header slots, and stops at the end of the packet. For example, a size of 4
					// fills regCont[2..5] from values[5..8], and the rest stay -1.
					for (int i = 0; i < contentSize && 2 + i < regCont.length && 5 + i < values.length; i++) {
						regCont[2 + i] = values[5 + i];
					}

					for (MorSensorEventListener listener : mMorSensorListeners.keySet()) {
						MorSensorEventQueue queue = mMorSensorListeners.get(listener);
						queue.dispatchRegisterValuesEvent(sensor, regCont, info);
				    }

					break;

				// sensor data
				case MorSensorCommands.IN_SENSOR_DATA:
					Log.i(TAG, "Transform data of Sensor ID " + id);
					// The sensor converts its raw shorts to floats; the same array then goes to
					// every listener's queue.
					float[] transformedValues = sensor.transformData(values);
					
		        	// Dispatch the event
	               	for (MorSensorEventListener listener : mMorSensorListeners.keySet()) {
						MorSensorEventQueue queue = mMorSensorListeners.get(listener);
						queue.dispatchDataEvent(sensor, transformedValues, info);
					}
	               	break;
	               
	               
				// transmission mode
				case MorSensorCommands.IN_TRANSMISSION_MODE:

					for (MorSensorEventListener listener : mMorSensorListeners.keySet()) {
						MorSensorEventQueue queue = mMorSensorListeners.get(listener);
						queue.dispatchTransmissionModeEvent(sensor, values[2], info);
				    }
					
					break;
					
					
				// file data length, then request the file data
				case MorSensorCommands.IN_FILE_DATA_SIZE:

					// The file size is big-endian in bytes 2 and 3, e.g. 0x02 and 0x10 give 528.
					sensor.setFileDataSize(values[2] * 256 + values[3]);

					short[] retrieveFileDataCommand = {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
					// Asks for the file contents. The reply comes back as IN_FILE_DATA packets,
					// handled below.
					retrieveFileDataCommand[0] = MorSensorCommands.OUT_FILE_DATA;
					// The request names the sensor by ID and ends with -1 in slot 2.
					retrieveFileDataCommand[1] = (short) id;
					retrieveFileDataCommand[2] = -1;

					sensor.sendCustomCommand(retrieveFileDataCommand);

					
					break;
					
				// file data packet
				case MorSensorCommands.IN_FILE_DATA:

					// Each file packet carries its own big-endian packet index in bytes 2 and 3,
					// which tells appendFileData where to place it.
					index = values[2] * 256 + values[3];

					// appendFileData reports whether the whole file has arrived; until then only
					// progress events are sent.
					complete = sensor.appendFileData(values, index);
					


					for (MorSensorEventListener listener : mMorSensorListeners.keySet()) {
						MorSensorEventQueue queue = mMorSensorListeners.get(listener);
						queue.dispatchFileDataProgressEvent(sensor, sensor.getFileDataProgress(), info);
					}



					// On completion the sensor is asked for a missing packet index; -1 means none
					// is missing.
					if (complete) {

						// ---- Fix Packet lost problem ----
						lostIndex = sensor.checkForLostData();
						Log.e(TAG, "IN_FILE_DATA_Final lostIndex:" + lostIndex);

						if (lostIndex != -1) {

							Log.i(TAG, "lost: " + lostIndex);
							short[] retrieveLostDataCommand =
									{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
							retrieveLostDataCommand[0] = MorSensorCommands.OUT_LOST_SENSOR_DATA;
							retrieveLostDataCommand[1] = (short) id;
							// The missing index is split into high and low bytes, e.g. 300 becomes
							// 1 and 44.
							retrieveLostDataCommand[2] = (short) (lostIndex / 256);
							retrieveLostDataCommand[3] = (short) (lostIndex % 256);
							retrieveLostDataCommand[4] = -1;
							sensor.sendCustomCommand(retrieveLostDataCommand);

						} else {

							// Only the 0xA0 and 0xA4 sensors get a final event; a completed file
							// from any other sensor produces only the progress events already
							// sent.
							if (id == SpO2Sensor.SENSOR_ID_0XA0) {

								Log.e(TAG, "A0");

								// Called with an empty array rather than this packet, so the
								// delivered values do not come from the packet's own bytes.
								transformedValues = sensor.transformData(new short[0]);

								for (MorSensorEventListener listener : mMorSensorListeners.keySet()) {
									MorSensorEventQueue queue = mMorSensorListeners.get(listener);
									queue.dispatchDataEvent(sensor, transformedValues, info);
								}

							} else if (id == MEMSMicSensor.SENSOR_ID_0XA4) {

								Log.e(TAG, "A4");

								// The 0xA4 sensor's result is delivered as the raw file bytes
								// rather than transformed values.
								byte[] file = sensor.getFileData();

								for (MorSensorEventListener listener : mMorSensorListeners.keySet()) {
									MorSensorEventQueue queue = mMorSensorListeners.get(listener);
									queue.dispatchFileDataEvent(sensor, file, info);
								}
							}

						}
					}

					break;

				// retransmitted lost data packet
				case MorSensorCommands.IN_LOST_SENSOR_DATA:

					Log.i(TAG, "get lost data: "+ lostIndex);
					// A retransmitted packet is placed at the index that was last requested, not
					// at an index read from the packet, so only one lost-packet request may be
					// outstanding at a time.
					sensor.appendFileData(values,  lostIndex);

					// ---- Fix Packet lost problem ----
					lostIndex = sensor.checkForLostData();
					// Each pass fills one gap and then asks again, so a file with several lost
					// packets needs one request and reply per packet.
					if (lostIndex != -1) { // -1 means no packet is lost

						Log.e(TAG, "still lost: "+ lostIndex);

						short[] retrieveLostDataCommand =
								{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
						retrieveLostDataCommand[0] = MorSensorCommands.OUT_LOST_SENSOR_DATA;
						retrieveLostDataCommand[1] = (short) id;
						retrieveLostDataCommand[2] = (short) (lostIndex / 256);
						retrieveLostDataCommand[3] = (short) (lostIndex % 256);
						retrieveLostDataCommand[4] = -1;

						sensor.sendCustomCommand(retrieveLostDataCommand);

					} else {

						Log.e(TAG, "finished");

						if (id == SpO2Sensor.SENSOR_ID_0XA0) {

							Log.e(TAG, "0");

							// Finishes the same way as the completed IN_FILE_DATA path once no
							// packets are missing.
							transformedValues = sensor.transformData(new short[0]);

							for (MorSensorEventListener listener : mMorSensorListeners.keySet()) {
								MorSensorEventQueue queue = mMorSensorListeners.get(listener);
								queue.dispatchDataEvent(sensor, transformedValues, info);
							}

						} else if (id == MEMSMicSensor.SENSOR_ID_0XA4) {

							Log.e(TAG, "4");

							byte[] file = sensor.getFileData();

							for (MorSensorEventListener listener : mMorSensorListeners.keySet()) {
								MorSensorEventQueue queue = mMorSensorListeners.get(listener);
								queue.dispatchFileDataEvent(sensor, file, info);
							}
						}

					}
					break;
					
	 }				
  }

}
