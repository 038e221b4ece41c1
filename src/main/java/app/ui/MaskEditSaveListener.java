/*
 * On a true answer, announces the device's current nickname through the event bus. It then hands
 * the edited device back to the caller as "device_bean" with RESULT_OK and closes the edit screen.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;

import app.data.model.Device;
import app.dialog.BaseDialog;
import app.events.EventBus;
import app.events.NickNameChangeTask;
import app.util.Logger;

import com.lge.puricarewearable.activity.MaskEditActivity;

public final class MaskEditSaveListener implements BaseDialog.Callback {
    public final MaskEditActivity activity;

    @Override // app.dialog.BaseDialog.Callback
    public final void onResult(Object[] args) {
        if ((Boolean) args[0]) {
            EventBus eventBus = EventBus.getInstance();
            Device device = activity.device;
            String address = device.address;
            String nickName = device.nickname;
            Logger.log(eventBus.TAG, "onNickNameChange");
            // post queues the task on the bus handler, so it runs after this callback returns;
            // address and nickname are captured now, before finish.
            eventBus.handler.post(new NickNameChangeTask(eventBus, address, nickName));
            Intent intent = new Intent();
            intent.putExtra("device_bean", activity.device);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    }

    public MaskEditSaveListener(MaskEditActivity maskEditActivity) {
        this.activity = maskEditActivity;
    }
}
