/*
 * Receives BLE scan callbacks and hands each non-null result to a ScanResultProcessor on a newly
 * started thread, so the callback itself returns at once. The processor is built in the
 * constructor with the given context, and the supplied listener then replaces its no-op default.
 * Scan failures are only logged, with a message chosen by error code.
 */
package app.ble2;

import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;

import java.util.List;

import app.util.Logger;

public class BleScanCallback extends ScanCallback {
    public final String tag = BleScanCallback.class.getSimpleName();

    public boolean running = true;

    public ScanResultProcessor processor;

    /**
     * 생성자.
     */
    public BleScanCallback(Context context, ScanResultProcessor.DeviceListener listener) {
        processor = new ScanResultProcessor(context);
        processor.listener = listener;
    }

    /**
     * 배치 스캔결과를 별도 스레드에서 처리한다.
     * @param results 배치 결과
     */
    @Override
    public void onBatchScanResults(List<ScanResult> results) {
        super.onBatchScanResults(results);

        // One thread handles the whole batch in list order, unlike onScanResult, which starts a
        // thread for each result.
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (ScanResult result : results) {
                    if (result != null) {
                        processor.handleResult(result);
                    }
                }
            }
        }).start();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onScanFailed(int errorCode) {
        super.onScanFailed(errorCode);

        String errMsg = null;
        // Any code not listed here leaves errMsg null, so the log line then reads "scan fail :
        // null".
        switch (errorCode) {
            case SCAN_FAILED_ALREADY_STARTED:
                errMsg = "Fails to start scan as BLE scan with the same settings is already started by the app.";
                break;

            case SCAN_FAILED_APPLICATION_REGISTRATION_FAILED:
                errMsg = "Fails to start scan as app cannot be registered.";
                break;

            case SCAN_FAILED_FEATURE_UNSUPPORTED:
                errMsg = "Fails to start power optimized scan as this feature is not supported.";
                break;

            case SCAN_FAILED_INTERNAL_ERROR:
                errMsg = "Fails to start scan due an internal error";
                break;
        }

        Logger.debug(tag, "scan fail : " + errMsg);
    }

    /**
     * 스캔결과를 처리한다.
     *
     * @param callbackType 콜백타입
     * @param result 스캔결과
     */
    @Override
    public void onScanResult(int callbackType, ScanResult result) {
        super.onScanResult(callbackType, result);

        // Each result gets its own thread, so several handleResult calls can run at the same time
        // on the shared processor.
        if( result != null ) {
            // 별도 스레드에서 처리한다.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    processor.handleResult(result);
                }
            }).start();
        }
    }

}
