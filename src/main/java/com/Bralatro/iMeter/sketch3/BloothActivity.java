/*
 * Lets the user pick a Bluetooth LE device and returns it to the activity that started this one.
 * onStart attaches the list adapter and starts a 10-second scan, while scan callbacks add devices
 * to the list on the UI thread. When the timer fires it stops the scan, swaps the progress bar for
 * a refresh button and sets the title to a failed or choose prompt depending on whether anything
 * was found. A tap on a device stops any running scan and finishes with code 1 and the device as
 * an extra; the back button or back key finishes with code -1. mScanning and mHandler are shared
 * by the scan, the timer and the item click.
 */
package com.Bralatro.iMeter.sketch3;

import android.app.ListActivity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.Metrica.Plan.R;
import com.Bralatro.iMeter.sketch3.adapter.DevicesListAdapter;

public class BloothActivity extends ListActivity {

    /**
     * Scan length in milliseconds: 10000 ms is 10 seconds before the posted stop runs.
     */
    private static final long SCAN_PERIOD = 10000;

    /**
     * Result codes read by the caller; only the success code comes with a device in the returned
     * intent.
     */
    private static final int RESULT_FAIL_CODE = -1;
    private static final int RESULT_SUCCESS_CODE = 1;

    private BluetoothAdapter mBluetoothAdapter = null;

    private TextView sketchNameView;
    private ImageView refreshBtn;
    private ImageView shareBtn;
    private ProgressBar progress;

    private DevicesListAdapter devicesAdapter;
    private BluetoothManager bluetoothManager;

    /**
     * True between startLeScan and stopLeScan, so onListItemClick knows whether a scan must be
     * stopped.
     */
    private boolean mScanning;
    /**
     * Created on the UI thread in onCreate, so the delayed stop runs there and may touch views
     * directly.
     */
    private Handler mHandler;

    /**
     * Scan results may arrive off the main thread, so list changes are posted to the UI thread
     * before the adapter is notified.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    devicesAdapter.addNewDevice(device);
                    devicesAdapter.notifyDataSetChanged();
                }
            });
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.blooth_main_activity);
        // 强制竖屏显示
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        mHandler = new Handler();
        bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
        devicesAdapter = new DevicesListAdapter(this);

        TextView backBtn = this.findViewById(R.id.backId);

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BloothActivity.this.setResult(RESULT_FAIL_CODE);
                BloothActivity.this.finish();
            }

        });

        sketchNameView = findViewById(R.id.sketchNameView);
        sketchNameView.setText(getString(R.string.search_device));
        refreshBtn = findViewById(R.id.refreshs);
        shareBtn = findViewById(R.id.share);
        refreshBtn.setBackgroundResource(R.drawable.refresh_main);
        // While scanning, refresh is hidden and the progress bar shows; the stop timer swaps them
        // back.
        refreshBtn.setVisibility(View.GONE);
        shareBtn.setVisibility(View.GONE);
        progress = findViewById(R.id.progress);
        progress.setVisibility(View.VISIBLE);

        refreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restarting also re-arms the 10-second timer, and the buttons are flipped here
                // because scanBLEDevices does not touch them when starting.
                scanBLEDevices(true);
                refreshBtn.setVisibility(View.GONE);
                progress.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onStart() {

        super.onStart();
        // Runs on every onStart, so returning to this screen starts a fresh scan into the same
        // adapter.
        setListAdapter(devicesAdapter);
        scanBLEDevices(true);

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        devicesAdapter.clear();
        // Stopping through scanBLEDevices also drops any pending stop timer, so it cannot run
        // after the activity is gone.
        scanBLEDevices(false);

    }

    private void scanBLEDevices(final boolean enable) {
        // A stop timer still pending from an earlier scan must not end this one.
        mHandler.removeCallbacksAndMessages(null);
        if (enable) {
            // Stops scanning after a pre-defined scan period.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mScanning = false;
                    mBluetoothAdapter.stopLeScan(mLeScanCallback);
                    progress.setVisibility(View.GONE);
                    refreshBtn.setVisibility(View.VISIBLE);

                    // For example, a scan that finds nothing in 10 seconds leaves a count of 0 and
                    // shows the failed text, while one device or more shows the choose prompt.
                    if (devicesAdapter.getCount() == 0) {
                        sketchNameView.setText(getString(R.string.search_deivce_failed));

                    } else {
                        sketchNameView.setText(getString(R.string.choose_deivce));

                    }

                }
            }, SCAN_PERIOD);
            mScanning = true;
            mBluetoothAdapter.startLeScan(mLeScanCallback);

        }else {
            mScanning = false;
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // A repeat count of 0 limits this to the first press event, so holding the key does not
        // repeat it.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            setResult(RESULT_FAIL_CODE);
            finish();
            return true;
        }

        // Other keys return false without being passed to super.
        return false;
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        final BluetoothDevice device = devicesAdapter.getDevice(position);
        // A null device from the adapter makes the tap do nothing.
        if (device == null)
            return;
        // Only the scan is stopped here; the pending timer is dropped later when onDestroy calls
        // scanBLEDevices(false).
        if (mScanning) {
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
            mScanning = false;
        }
        Intent returnIntent = new Intent();
        Bundle bundle = new Bundle();
        // The device travels as a Parcelable under BluetoothDevice.EXTRA_DEVICE, the key the
        // caller must read.
        bundle.putParcelable(BluetoothDevice.EXTRA_DEVICE, device);
        returnIntent.putExtras(bundle);
        BloothActivity.this.setResult(RESULT_SUCCESS_CODE, returnIntent);
        BloothActivity.this.finish();

    }
}
