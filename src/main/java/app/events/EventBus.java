/*
 * Process-wide event hub that listeners register with. Its on* methods log the call and post a
 * task to the main looper. Each task later walks the listener set and calls onEvent with one
 * DeviceEvent and its payload, so listeners are always called on the UI thread and never inside
 * the caller's stack.
 */
package app.events;

import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import app.util.Logger;

public class EventBus {
    /**
     * Volatile so the double-checked lock in getInstance never hands out a half-built bus.
     */
    public static volatile EventBus instance = null;
    public final String TAG = EventBus.class.getSimpleName();
    /**
     * Set backed by a ConcurrentHashMap, so a task can iterate it while another thread adds a
     * listener without throwing ConcurrentModificationException.
     */
    public Set<EventListener> listeners = Collections.newSetFromMap(new ConcurrentHashMap());
    public Map<DeviceEvent, EventData> eventData = new ConcurrentHashMap();
    /**
     * Bound to the main looper, so every posted task runs on the UI thread.
     */
    public Handler handler = new Handler(Looper.getMainLooper());

    /**
     * The lock is taken only while the instance is still null; the second check stops two racing
     * threads from each creating a bus.
     */
    public static EventBus getInstance() {
        if (instance == null) {
            synchronized (EventBus.class) {
                if (instance == null) {
                    instance = new EventBus();
                }
            }
        }
        return instance;
    }

    /**
     * A listener added twice is kept only once, so it receives each event a single time.
     */
    public void addListener(EventListener eventListener) {
        if (!this.listeners.contains(eventListener)) {
            this.listeners.add(eventListener);
        }
    }

    /**
     * Returns at once; listeners hear of the connection only when the main looper runs the posted
     * task.
     */
    public void onDeviceConnected(String address) {
        Logger.log(TAG, "onDeviceConnected");
        handler.post(new DeviceConnectedTask(this, address));
    }

    public void onDeviceDisconnected(String address) {
        Logger.log(TAG, "onDeviceDisconnected");
        handler.post(new DeviceDisconnectedTask(this, address));
    }

    public void onNotifyFirmwareVersion(String address) {
        Logger.log(TAG, "onNotifyFirmwareVersion");
        handler.post(new FirmwareVersionTask(this, address));
    }
}
