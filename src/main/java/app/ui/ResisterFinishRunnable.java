/*
 * When run, announces the newly added device's address on the event bus and returns it to the
 * caller as "connected_device_address" with RESULT_OK. It then closes the registration screen.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;

import app.events.DeviceAddedTask;
import app.events.EventBus;
import app.util.Logger;

import com.lge.puricarewearable.activity.ResisterActivity;

public class ResisterFinishRunnable implements Runnable {
    public final ResisterActivity activity;

    @Override // java.lang.Runnable
    public void run() {
        EventBus eventBus = EventBus.getInstance();
        String address = this.activity.connector.address;
        Logger.log(eventBus.TAG, "onDeviceAdded");
        // The task is queued on the bus handler, so listeners run after run() returns.
        eventBus.handler.post(new DeviceAddedTask(eventBus, address));
        Intent intent = new Intent();
        intent.putExtra("connected_device_address", this.activity.connector.address);
        this.activity.setResult(Activity.RESULT_OK, intent);
        this.activity.finish();
    }

    public ResisterFinishRunnable(ResisterActivity resisterActivity) {
        this.activity = resisterActivity;
    }
}
