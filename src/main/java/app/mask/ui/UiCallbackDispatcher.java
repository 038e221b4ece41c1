/*
 * Relays each BleControl.BleView callback to a MaskView by posting the matching view update onto
 * the Handler that the view returns, so the view work runs on that Handler's thread and not on the
 * calling thread. Each callback reads presenter.view afresh, asks it for a Handler, and drops the
 * update silently if none is returned. The routing is fixed per method: for example showConnected
 * posts showLoading, showLoading posts showConnectedUi, showData posts showError, and
 * showConnecting posts updateBreathCheck. Most callbacks also write a debug line through Logger
 * under the presenter's tag.
 */
package app.mask.ui;

import android.os.Handler;

import app.ble3.BleControl;
import app.data.event.BleEvent;
import app.util.Logger;

// function callbacks for BleControl
public class UiCallbackDispatcher implements BleControl.BleView {
    /**
     * Supplies both the log tag and the target view. It is dereferenced on every callback, so a
     * replaced view is picked up by the next callback.
     */
    public final BreathObserver presenter;

    public UiCallbackDispatcher(BreathObserver presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showConnected() {
        // Logger prefixes the message with the calling method's name and source line, so this
        // entry reads as showConnected followed by "showLoading".
        Logger.logDebug(presenter.tag, "showLoading");
        MaskView view = presenter.view;
        // With no Handler the update is discarded, not queued, so a callback arriving while the
        // view has none is lost.
        Handler handler = view.getHandler();
        if (handler != null) {
            // The lambda captures the local view, so a runnable already queued still targets the
            // old view even if presenter.view changes before it runs.
            handler.post(() -> view.showLoading());
        }
    }

    @Override
    public void showLoading() {
        Logger.logDebug(presenter.tag, "showConnectedUi");
        MaskView view = presenter.view;
        Handler handler = view.getHandler();
        if (handler != null) {
            handler.post(() -> view.showConnectedUi());
        }
    }

    @Override
    public void clearView() {
        Logger.logDebug(presenter.tag, "stopLoading");
        MaskView view = presenter.view;
        Handler handler = view.getHandler();
        if (handler != null) {
            handler.post(() -> view.stopLoading());
        }
    }

    @Override
    public void showData(BleEvent event) {
        // No log entry here; the event object is handed to showError exactly as received.
        MaskView view = presenter.view;
        Handler handler = view.getHandler();
        if (handler != null) {
            handler.post(() -> view.showError(event));
        }
    }

    @Override
    public void showFailure(boolean failure) {
        Logger.logDebug(presenter.tag, "showGetAllFailUi");
        MaskView view = presenter.view;
        Handler handler = view.getHandler();
        if (handler != null) {
            // The flag passes through unchanged; both true and false are delivered.
            handler.post(() -> view.showGetAllFailUi(failure));
        }
    }

    @Override
    public void showDisconnected() {
        Logger.logDebug(presenter.tag, "showDisconnectedUi");
        MaskView view = presenter.view;
        Handler handler = view.getHandler();
        if (handler != null) {
            handler.post(() -> view.showDisconnectedUi());
        }
    }

    @Override
    public void showPm1(int pm1Val) {
        Logger.logDebug(presenter.tag, "updatePm1 : " + pm1Val);
        MaskView view = presenter.view;
        Handler handler = view.getHandler();
        if (handler != null) {
            // The value is captured when the callback fires: showPm1(42) followed by showPm1(7)
            // queues updatePm1(42) and then updatePm1(7), and both run in that order.
            handler.post(() -> view.updatePm1(pm1Val));
        }
    }

    @Override
    public void showPm25(int pm25Val) {
        Logger.logDebug(presenter.tag, "updatePm2 : " + pm25Val);
        MaskView view = presenter.view;
        Handler handler = view.getHandler();
        if (handler != null) {
            handler.post(() -> view.updatePm2(pm25Val));
        }
    }

    @Override
    public void showPm10(int pm10Val) {
        Logger.logDebug(presenter.tag, "updatePm10 : " + pm10Val);
        MaskView view = presenter.view;
        Handler handler = view.getHandler();
        if (handler != null) {
            handler.post(() -> view.updatePm10(pm10Val));
        }
    }

    @Override
    public void setSensorValue(int batteryStatus, int batteryVal) {
        Logger.logDebug(presenter.tag, "updateBatteryUi : " + batteryStatus + " batteryVal : " + batteryVal);
        MaskView view = presenter.view;
        Handler handler = view.getHandler();
        if (handler != null) {
            // Both battery arguments are forwarded in the same order they were received.
            handler.post(() -> view.updateBattery(batteryStatus, batteryVal));
        }
    }

    @Override
    public void showOnOff(boolean onOff) {
        Logger.logDebug(presenter.tag, "updatePowerUi : " + onOff);
        MaskView view = presenter.view;
        Handler handler = view.getHandler();
        if (handler != null) {
            handler.post(() -> view.updatePowerUi(onOff));
        }
    }

    @Override
    public void showLevel(int level) {
        // Unlike most callbacks, this one writes no log entry before posting.
        MaskView view = presenter.view;
        Handler handler = view.getHandler();
        if (handler != null) {
            handler.post(() -> view.updateStatus(level));
        }
    }

    @Override
    public void showStatus(int status) {
        Logger.logDebug(presenter.tag, "updateReservation : " + status);
        MaskView view = presenter.view;
        Handler handler = view.getHandler();
        if (handler != null) {
            handler.post(() -> view.updateReservation(status));
        }
    }

    @Override
    public void showMicVolume(int volume) {
        Logger.logDebug(presenter.tag, "updateMicVolume : " + volume);
        MaskView view = presenter.view;
        Handler handler = view.getHandler();
        if (handler != null) {
            handler.post(() -> view.updateMicVolume(volume));
        }
    }

    @Override
    public void showFanMode(int mode) {
        Logger.logDebug(presenter.tag, "updateFanMode : " + mode);
        MaskView view = presenter.view;
        Handler handler = view.getHandler();
        if (handler != null) {
            handler.post(() -> view.updateFanMode(mode));
        }
    }

    @Override
    public void showConnecting(int breath) {
        Logger.logDebug(presenter.tag, "updateBreathCheck : " + breath);
        MaskView view = presenter.view;
        Handler handler = view.getHandler();
        if (handler != null) {
            // The breath value is forwarded unchanged, and the view update runs later on the
            // Handler's thread.
            handler.post(() -> view.updateBreathCheck(breath));
        }
    }
}
