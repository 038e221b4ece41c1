/*
 * Holds a battery percentage and a power flag that starts off.
 */
package app.device.model;

public class ScanState {
    public int batteryPercent;
    public boolean powerOn = false;
}
