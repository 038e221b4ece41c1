/*
 * Listener that shows or hides an activity's GPS dialog when the location provider changes, and
 * ignores every other event.
 */
package app.events;

import android.app.Dialog;

import app.ui.BaseActivity;

public class FirmwareDialogListener implements EventListener {
    public final DialogHost host;

    public interface DialogHost {
    }

    public FirmwareDialogListener(DialogHost dialogHost) {
        this.host = dialogHost;
    }

    /**
     * On PROVIDER_CHANGE, dismisses and clears a showing GPS dialog if location is now on, or
     * shows the dialog if it is off.
     */
    @Override
    public void onEvent(DeviceEvent deviceEvent, EventData eventData) {
        if (deviceEvent == DeviceEvent.PROVIDER_CHANGE) {
            // The host must be a BaseActivity.ProviderChangeHost; any other DialogHost makes this
            // cast throw once a PROVIDER_CHANGE arrives.
            BaseActivity.ProviderChangeHost providerChangeHost = (BaseActivity.ProviderChangeHost) this.host;
            BaseActivity baseActivity = providerChangeHost.activity;
            if (baseActivity.locationChecker.isLocationEnabled()) {
                // Nulling the field after dismiss leaves no stale dialog reference, so a later
                // event with location still on does nothing.
                Dialog dialog = baseActivity.gpsDialog;
                if (dialog != null) {
                    dialog.dismiss();
                    baseActivity.gpsDialog = null;
                    return;
                }
                return;
            }
            baseActivity.showGpsDialog();
        }
    }
}
