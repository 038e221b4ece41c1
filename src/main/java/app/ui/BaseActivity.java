/*
 * Base screen behaviour shared by subclasses. Before attach, the context is wrapped in the stored
 * language. On create, the activity adds itself to the shared activity stack and registers an
 * event-bus listener, and on destroy it removes both. On each resume, screens other than the
 * welcome, permission and language screens check the required permissions: if any are missing, the
 * first-step flag is cleared and the app restarts; if all are granted but location is off, a
 * blocking GPS dialog appears. The gpsDialog field stays non-null while that dialog is up, and
 * every way out of the dialog sets it back to null.
 */
package app.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lge.puricarewearable.R;
import com.lge.puricarewearable.activity.PermissionActivity;
import com.lge.puricarewearable.activity.WelcomeActivity;
import com.lge.puricarewearable.activity.WelcomeLanguageActivity;

import app.ble3.ActivityStack;
import app.events.EventBus;
import app.events.EventListener;
import app.events.FirmwareDialogListener;
import app.settings.AppPreferences;
import app.util.Logger;
import app.util.LocationChecker;
import common.util.AppUtils;

public class BaseActivity extends AppCompatActivity {

    public String tag = getClass().getSimpleName();
    public Context appContext;
    public Dialog gpsDialog;
    public LocationChecker locationChecker;
    public EventListener eventListener;

    @Override
    public void attachBaseContext(Context context) {

        // The locale must be applied here, before super.attachBaseContext, because the resources
        // this activity loads later are read through the wrapped context.
        Context updatedContext = AppUtils.wrapContext(context, AppUtils.getLanguage(context));

        super.attachBaseContext(updatedContext);
        Logger.log(tag, "attachBaseContext");

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        appContext = getApplicationContext();

        locationChecker = new LocationChecker(appContext);

        ActivityStack stack = ActivityStack.getInstance();

        // The contains check keeps each activity in the shared stack at most once, so finishAll
        // and removal in onDestroy each see a single entry.
        if (!stack.activities.contains(this)) {
            stack.activities.add(this);
        }

        // 빈 콜백으로 리스너 등록
        eventListener = new FirmwareDialogListener(new ProviderChangeHost(this));
        // The bus keeps this listener, and through its host this activity, until onDestroy takes
        // it out again.
        EventBus.getInstance().addListener(eventListener);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Dismissing here keeps the dialog window from outliving its activity, and nulling the
        // field lets a later showGpsDialog call build a new one.
        if (gpsDialog != null) {
            gpsDialog.dismiss();
            gpsDialog = null;
        }

        // 스텍 제거
        ActivityStack stack = ActivityStack.getInstance();

        if (stack.activities.contains(this)) {
            stack.activities.remove(this);
        }

        // 제거
        EventBus.getInstance().listeners.remove(eventListener);

    }

    @Override
    public void onResume() {
        super.onResume();
        boolean checkPermissions = false;


        // These three screens drive the permission flow themselves, so they count as granted;
        // otherwise they would restart the app while the user is still answering.
        if (!(this instanceof WelcomeActivity || this instanceof PermissionActivity || this instanceof WelcomeLanguageActivity)) {
            // 필수 권한들이 있는지 가져와서 없으면 false
            checkPermissions = AppUtils.hasPermissions(getApplicationContext(), AppUtils.getRequiredPermissions());

            if (!checkPermissions) { // not 사용자 설정 수락
                AppPreferences.getInstance().setFirstStepPermission(false);
            } else {
                // 설정 위치 권한 확인 false
                if (!locationChecker.isLocationEnabled()) {
                    // 위치 설정-> GPS 활성화
                    showGpsDialog();
                }
            }
        } else {
            checkPermissions = true;
        }

        // 사용자 권한 설정 수락 처리 , !checkPermissions == not  사용자 설정 수락 ? true
        if (!checkPermissions) {
            // The intent clears the task and starts the package's launch activity, and System.exit
            // then ends the process, so the app starts over from its entry screen with the
            // first-step flag cleared.
            Intent mStartActivity = new Intent().makeRestartActivityTask(getApplicationContext().getPackageManager().getLaunchIntentForPackage(getApplicationContext().getPackageName()).getComponent());
            getApplicationContext().startActivity(mStartActivity);
            System.exit(0);
        } else {
            // API 24 이하에서 locale 적용
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
                // On API 24 and lower, the saved locale is applied to the base context again on
                // every resume.
                AppUtils.loadLocale(getBaseContext());
            }
        }
    }


    public final void showGpsDialog() {

        // A non-null field means a GPS dialog is already showing, so repeated onResume calls do
        // not stack dialogs.
        if (gpsDialog != null) {
            return;
        }
        AlertDialog.Builder gpsWarring = new AlertDialog.Builder(this);

        View innerView = getLayoutInflater().inflate(R.layout.dialog_premission, null);
        gpsWarring.setView(innerView);

        gpsDialog = gpsWarring.create();
        gpsDialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_background_inset);

        // 팝업 타이틀
        TextView dialogTitle = innerView.findViewById(R.id.dialog_title);
        dialogTitle.setText(R.string.location_alert_title);

        // 팝업 Content
        TextView dialogCont = innerView.findViewById(R.id.dialog_content);
        dialogCont.setText(R.string.str_device_gps_content);

        Button dialogConfirm = innerView.findViewById(R.id.btn_ok);
        dialogConfirm.setText(R.string.permission_settings);
        dialogConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The field is cleared before opening settings so that, when the user comes back,
                // onResume can show a fresh dialog if location is still off.
                gpsDialog.dismiss();
                gpsDialog = null;

                try {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }

            }
        });

        Button dialogCancel = innerView.findViewById(R.id.btn_cancle);
        dialogCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gpsDialog.dismiss();
                gpsDialog = null;

                // Declining closes every activity in the shared stack, not only this one.
                ActivityStack.getInstance().finishAll();
            }
        });

        // The dialog cannot be cancelled by touch or back, so the two buttons are its only exits
        // and both reset gpsDialog.
        gpsDialog.setCanceledOnTouchOutside(false);
        gpsDialog.setCancelable(false);

        gpsDialog.show();

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        View decorView;

        // 가로 모드: 전체 화면
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            decorView = getWindow().getDecorView();
            // In landscape only the fullscreen flag is set, which hides the status bar.
            decorView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_FULLSCREEN
            );

        }
        else {

            // 상태 바 밝은 모드 (API 23 이상)
            decorView = getWindow().getDecorView();
            // In portrait the flags are replaced: from API 23 only the light status bar flag is
            // set, and below that 0 clears every flag, which also undoes fullscreen.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

            } else {
                decorView.setSystemUiVisibility(0);
            }



        }
    }


    /**
     * Gives FirmwareDialogListener its DialogHost by holding the activity; it adds no behaviour of
     * its own.
     */
    public static final class ProviderChangeHost implements FirmwareDialogListener.DialogHost {
        public final BaseActivity activity;

        public ProviderChangeHost(BaseActivity activity) {
            this.activity = activity;
        }
    }

}
