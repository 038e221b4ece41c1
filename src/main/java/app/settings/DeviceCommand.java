package app.settings;

/**
 * Lists device commands, each carrying a display label that toString returns and a loggable flag;
 * INIT stands for no command and carries the label EMPTY.
 */
public enum  DeviceCommand {

    INIT(-1, "EMPTY", false),
    POWER_ON(1000, "POWER_ON", true),
    POWER_OFF(1001, "POWER_OFF", true),
    FAN_MODE_AUTO(1002, "FAN_MODE_AUTO", true),
    FAN_MODE_MANUAL(1003, "FAN_MODE_MANUAL", true),
    FAN_MODE_TURBO(1004, "FAN_MODE_TURBO", true),
    FAN_SPEED(1005, "FAN_SPEED", true),
    SENSOR_MONITORING_ON(1006, "SENSOR_MONITORING_ON", false),
    SENSOR_MONITORING_OFF(1007, "SENSOR_MONITORING_OFF", false),
    AUTO_ON(1008, "AUTO_ON", false),
    AUTO_OFF(1009, "AUTO_OFF", false),
    SLEEP_TIME(1010, "SLEEP_TIME", true),
    FUNC_SYNC(1011, "FUNC_SYNC", false),
    RESET_FILTER(1012, "RESET_FILTER", true),
    LIGHT_ON_OFF(1013, "LIGHT_ON_OFF", true);

    public final String label;
    public final boolean loggable;

    DeviceCommand(int value, String label, boolean isLoggable) {
        this.label = label;
        this.loggable = isLoggable;
    }

    /**
     * Returns the label, so string concatenation and logging print it. For every constant the
     * label equals the name, except INIT, which prints EMPTY.
     */
    @Override
    public String toString() {
        return label;
    }
}
