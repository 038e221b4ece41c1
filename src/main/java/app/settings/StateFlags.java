/*
 * Holds one public boolean that callers read and set directly.
 */
package app.settings;

public class StateFlags {
    
    public boolean active;
}
