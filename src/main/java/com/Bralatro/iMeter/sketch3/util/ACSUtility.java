package com.Bralatro.iMeter.sketch3.util;

import android.bluetooth.BluetoothDevice;

/**
 * The meter's serial-port vocabulary. The link itself lives in com.PF5BleApplication; screens
 * route its events through an IACSUtilityCallback.
 */
public class ACSUtility {

    /**
     * A serial port on a BLE device.
     */
    public static class blePort {
        public final BluetoothDevice _device;

        public blePort(BluetoothDevice device) {
            _device = device;
        }
    }

    public interface IACSUtilityCallback {
        void utilReadyForUse();

        void didFoundPort(blePort port);

        void didFinishedEnumPorts();

        void didOpenPort(blePort port, Boolean result);

        void didClosePort(blePort port);

        void didPackageReceived(blePort port, byte[] data);

        void didPackageSended(boolean didWrite);

        void heartbeatDebug();
    }
}
