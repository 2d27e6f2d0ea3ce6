package tw.org.raldetec.morsensor;

/**
 * Used for receiving notifications from the MorSensorManager when {@link tw.org.raldetec.morsensor.MorSensor} parameters have changed.
 *
 */
public interface MorSensorEventListener {
	/**
	 * Called when MorSensor parameters have changed.
	 * @param event the MorSensor data include all parameters. 
	 */
	public void onMorSensorChanged(MorSensorEvent event);
}
