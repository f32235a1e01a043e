// Stand-in for the BLE helper library's scanner: one shared instance that runs a timed scan
// through Android's BluetoothLeScanner and reports to an ILeScanCallBack.
package com.luo.loAndroid.bleMaster;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;

public class BleInstance {

    /**
     * Length of one scan in milliseconds.
     */
    public static final long SCAN_PERIOD = 10000;

    private static BleInstance instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private BluetoothLeScanner scanner;
    private ILeScanCallBack listener;

    private final Runnable scanEnd = new Runnable() {
        @Override
        public void run() {
            ILeScanCallBack ended = listener;
            stopScan();
            ended.onLeScanComplete();
        }
    };

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            if (listener != null) listener.onLeScan(result.getDevice());
        }

        @Override
        public void onScanFailed(int errorCode) {
            if (listener != null) scanEnd.run();
        }
    };

    public static synchronized BleInstance getBleInstance() {
        if (instance == null) instance = new BleInstance();
        return instance;
    }

    /**
     * Starts a scan of SCAN_PERIOD ms, replacing any running one. false when Bluetooth is missing
     * or off and so cannot scan.
     */
    public boolean startScan(ILeScanCallBack callBack) {
        stopScan();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) return false;
        scanner = adapter.getBluetoothLeScanner();
        if (scanner == null) return false;
        listener = callBack;
        scanner.startScan(scanCallback);
        callBack.onLeScanStart();
        handler.postDelayed(scanEnd, SCAN_PERIOD);
        return true;
    }

    /**
     * Stops a running scan without reporting its end.
     */
    public void stopScan() {
        handler.removeCallbacks(scanEnd);
        if (listener != null) {
            listener = null;
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            // The system refuses stopScan once Bluetooth is off; the scan has ended with it.
            if (adapter != null && adapter.isEnabled()) scanner.stopScan(scanCallback);
        }
    }

    /**
     * Stops any scan and lets go of the scanner; the next start takes the adapter's scanner anew.
     */
    public void close() {
        stopScan();
        scanner = null;
    }
}
