/*
 * Dialog callback that applies its stored language and country codes to the activity once the
 * dialog reports a positive result.
 */
package app.ui;

import app.dialog.BaseDialog;

import com.lge.puricarewearable.activity.LanguageActivity;

public final class LanguageChangeListener implements BaseDialog.Callback {
    public final LanguageActivity activity;
    public final String languageCode;
    public final String countryCode;

    @Override // app.dialog.BaseDialog.Callback
    public final void onResult(Object[] args) {
        // args[0] must be a Boolean; false leaves the language unchanged, and null throws on
        // unboxing.
        if ((Boolean) args[0]) {
            this.activity.applyLanguage(this.languageCode, this.countryCode);
        }
    }

    public LanguageChangeListener(LanguageActivity languageActivity, String languageCode, String countryCode) {
        this.activity = languageActivity;
        this.languageCode = languageCode;
        this.countryCode = countryCode;
    }
}
