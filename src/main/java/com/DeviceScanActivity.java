/*
 * Full-screen Bluetooth LE scanner that starts a scan on every resume and stops it on stop.
 * Results flow through leScanCallBack into a BleAdapter list and the status text view. Tapping a
 * listed device stops scanning and hands the device to the application's device control. Tapping
 * the status text while it reads rescan starts a new scan, and scanLeDevice handles starting,
 * stopping and the one retry after a failed start.
 */
package com;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.Metrica.Plan.R;
import com.luo.loAndroid.bleMaster.BleInstance;
import com.luo.loAndroid.bleMaster.ILeScanCallBack;
import com.luo.loAndroid.utils.LoMath;
import com.luo.loAndroid.utils.ScreenUtils;

import java.util.LinkedList;

@SuppressLint("NewApi")
public class DeviceScanActivity extends BleCallbackActivity {

    private boolean retried;
    private TextView info;
    private BleAdapter bleAdapter;
    private RecyclerView recyclerView;

    /**
     * Each callback posts its work to the info view, so adapter and text changes run on the UI
     * thread whichever thread the scanner calls from.
     */
    private ILeScanCallBack leScanCallBack = new ILeScanCallBack() {
        @Override
        public void onLeScanStart() {
            info.post(new Runnable() {
                public void run() {
                    info.setText(R.string.searching);
                }
            });
        }

        @Override
        public void onLeScan(final BluetoothDevice device) {
            // Null results are ignored before posting. Filtering out unnamed devices and removing
            // duplicates happen in BleAdapter.addDevice.
            if (device != null) {
                info.post(new Runnable() {
                    @Override
                    public void run() {
                        bleAdapter.addDevice(device);
                    }
                });
            }
        }

        @Override
        public void onLeScanComplete() {
            info.post(new Runnable() {
                @Override
                public void run() {
                    // Setting rescan is what re-enables the tap-to-rescan handler on info.
                    info.setText(R.string.rescan);
                }
            });
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ble_window);
        initUI();
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs after super.onResume, so the activity has already been handed to the
        // application as listener when scanning starts.
        scanLeDevice(true);
    }

    @Override
    public void onStop() {
        super.onStop();
        scanLeDevice(false);
    }

    protected void initUI() {
        recyclerView = findViewById(R.id.staggeredGridRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new ContactsRecyclerViewDivider(
                LinearLayoutManager.VERTICAL,
                LoMath.float2int(ScreenUtils.scaleDensity),
                Color.GRAY));
        bleAdapter = new BleAdapter(this, new LinkedList<BluetoothDevice>());
        bleAdapter.setOnItemClickListener(new BaseStaggeredGridAdapter.OnItemClickListener() {
            @Override
            public void onItemClickListener(View view, int index) {
                BluetoothDevice device = bleAdapter.getItem(index);
                // A device without an address is rejected with a toast. Otherwise scanning stops
                // before the connection is requested.
                if (device != null && !TextUtils.isEmpty(device.getAddress())) {
                    BleInstance.getBleInstance().stopScan();
                    openDeviceControl(device);
                } else {
                    Toast.makeText(DeviceScanActivity.this, R.string.bluetoothDevice_error, Toast.LENGTH_SHORT).show();
                }
            }
        });
        recyclerView.setAdapter(bleAdapter);
        info = findViewById(R.id.bw_info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check compares the shown text with the rescan string, so taps while
                // searching or after searching_stop do nothing.
                if (info.getText().equals(getResources().getString(R.string.rescan))) {
                    scanLeDevice(true);
                }
            }
        });
    }

    /**
     * If startScan fails, the scanner is closed, retried becomes true and the scan is retried once. If
     * that also fails, searching_stop is shown. Any success resets retried, so a later failure gets
     * its retry again.
     */
    private void scanLeDevice(boolean checked) {
        if (checked) {
            // The list is emptied on each attempt, including the retry, so devices from a previous
            // scan never remain.
            bleAdapter.clear();
            if (BleInstance.getBleInstance().startScan(leScanCallBack)) {
                retried = false;
                info.setText(getResources().getString(R.string.searching));
            } else if (!retried) {
                // Recursion goes at most one level deep because retried is set before the call.
                // Until a start succeeds, any further failing start goes straight to
                // searching_stop.
                BleInstance.getBleInstance().close();
                retried = true;
                scanLeDevice(true);
            } else {
                info.setText(getResources().getString(R.string.searching_stop));
            }
        } else {
            BleInstance.getBleInstance().stopScan();
        }
    }

    @Override
    public void didOpenPort() {
    }

    @Override
    public void handleData(byte[] src) {
    }
}
