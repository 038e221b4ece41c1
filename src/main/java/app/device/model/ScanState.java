package app.device.model;

public class ScanState {
    public int count;
    public boolean pending = false;
}
