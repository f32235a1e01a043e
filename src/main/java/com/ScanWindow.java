/*
 * Dialog version of the BLE device scanner, hosted by a BleCallbackActivity that finds it by TAG.
 * It sizes itself narrower than the screen, scans while resumed and stops on stop. It fills a
 * BleAdapter list through leScanCallBack posts on the info view. Picking a device dismisses the
 * dialog, stops scanning and asks the host to open device control. onDismiss asks the host to
 * remove the fragment, and Back goes through onDialogBack because the dialog is non-cancelable.
 */
package com;

import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.Metrica.Plan.R;
import com.luo.loAndroid.bleMaster.BleInstance;
import com.luo.loAndroid.bleMaster.ILeScanCallBack;
import com.luo.loAndroid.utils.LoMath;
import com.luo.loAndroid.utils.ScreenUtils;

import java.util.LinkedList;

public class ScanWindow extends BaseDialogFragment {

    /**
     * This one key is used by BleCallbackActivity both to show and to look up this fragment.
     */
    public static final String TAG = "com.bralatro.pf5.pro.fragments.ScanWindow";

    private boolean retried;
    private TextView info;
    private BleAdapter bleAdapter;
    private RecyclerView recyclerView;

    /**
     * Each callback posts to the info view so adapter and text updates run on the UI thread. Null
     * devices are skipped before posting.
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
                    info.setText(R.string.rescan);
                }
            });
        }
    };

    @Override
    protected int getLayoutResource() {
        return R.layout.ble_window;
    }

    @Override
    protected WindowManager.LayoutParams getWindowLayoutParams(WindowManager.LayoutParams lp) {
        // Example: with density 2.0 the margin is 60 px, so on a 720 px wide screen the dialog
        // becomes 660 px wide. The height keeps whatever the window already had.
        int IntervalX = LoMath.float2int(ScreenUtils.density * 30.0F);
        lp.width = ScreenUtils.width - IntervalX;
        return lp;
    }

    @Override
    public void onResume() {
        super.onResume();
        // super.onResume applies the window parameters before the scan begins.
        scanLeDevice(true);
    }

    @Override
    public void onStop() {
        super.onStop();
        scanLeDevice(false);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // This is null once the fragment is detached, and then the host is not asked to remove it.
        if (getBleCallbackActivity() != null)
            getBleCallbackActivity().closeScanWindow();
    }

    @Override
    protected void onDialogBack() {
        // Called from BaseDialogFragment.onKey when Back is released. It is needed because the
        // dialog is non-cancelable and will not close on Back by itself.
        dismissAllowingStateLoss();
    }

    @Override
    protected void initUI() {
        // Non-cancelable, so outside touches do not close the list.
        setCancelable(false);
        recyclerView = findViewById(R.id.staggeredGridRecyclerView, RecyclerView.class);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new ContactsRecyclerViewDivider(
                LinearLayoutManager.VERTICAL,
                LoMath.float2int(ScreenUtils.scaleDensity),
                Color.GRAY));
        bleAdapter = new BleAdapter(getBleCallbackActivity(), new LinkedList<BluetoothDevice>());
        bleAdapter.setOnItemClickListener(new BaseStaggeredGridAdapter.OnItemClickListener() {
            @Override
            public void onItemClickListener(View view, int index) {
                BluetoothDevice device = bleAdapter.getItem(index);
                if (device != null && !TextUtils.isEmpty(device.getAddress())) {
                    // Dismissing first also triggers onDismiss, which asks the host to remove this
                    // fragment, before the scan stops and device control is opened.
                    dismissAllowingStateLoss();
                    BleInstance.getBleInstance().stopScan();
                    getBleCallbackActivity().openDeviceControl(device);
                } else {
                    Toast.makeText(getActivity(), R.string.bluetoothDevice_error, Toast.LENGTH_SHORT).show();
                }
            }
        });
        recyclerView.setAdapter(bleAdapter);
        info = findViewById(R.id.bw_info, TextView.class);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Comparing with the rescan text means taps during a scan or after searching_stop
                // are ignored.
                if (info.getText().equals(getResources().getString(R.string.rescan))) {
                    scanLeDevice(true);
                }
            }
        });
    }

    private void scanLeDevice(boolean checked) {
        if (checked) {
            bleAdapter.clear();
            // Same flow as in DeviceScanActivity: one close-and-retry after a failed start,
            // retried reset on success, and the list cleared before every attempt.
            if (BleInstance.getBleInstance().startScan(leScanCallBack)) {
                retried = false;
                info.setText(getResources().getString(R.string.searching));
            } else if (!retried) {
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

    public PF5BleApplication getPF5BleApplication() {
        // Only valid while attached, since getBleCallbackActivity returns null otherwise.
        return getBleCallbackActivity().getPF5BleApplication();
    }

    public BleCallbackActivity getBleCallbackActivity() {
        if (getActivity() == null) return null;
        // Assumes the host is a BleCallbackActivity; any other host throws ClassCastException
        // here.
        return (BleCallbackActivity) getActivity();
    }
}
