// Stand-in for the BLE helper library's scan listener: told when a scan starts, of each device
// found, and when the timed scan ends.
package com.luo.loAndroid.bleMaster;

import android.bluetooth.BluetoothDevice;

public interface ILeScanCallBack {
    void onLeScanStart();

    void onLeScan(BluetoothDevice device);

    void onLeScanComplete();
}
