/*
 * Declares an empty interface with no methods, usable as a common supertype.
 */
package app.device.callback;

public interface BaseCallback {
}
