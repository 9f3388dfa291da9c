/*
 * Built from a decoded battery level and charging flag; keeps no state.
 */
package unnamed;

public final class BatteryEvent {

	public BatteryEvent(int level, boolean charging) {}
}
