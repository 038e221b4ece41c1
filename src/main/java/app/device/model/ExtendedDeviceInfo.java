/*
 * Subclass of DeviceInfo adding no fields or methods; inherits every public field.
 */
package app.device.model;

public class ExtendedDeviceInfo extends DeviceInfo {
}
