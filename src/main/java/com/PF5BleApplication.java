package com;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * The one BLE GATT link to the meter. Readings come as notifications of the serial characteristic,
 * commands are written to it. Every listener call runs on the main thread.
 */
public class PF5BleApplication extends Application {

    /**
     * The meter's serial service and its characteristic (notify for readings, write for commands).
     */
    public static final UUID SERIAL_SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    public static final UUID SERIAL_CHARACTERISTIC = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    public static final int REQUEST_ENABLE_BT = 60001;
    public static final long CONNECT_TIMEOUT = 10000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private BleCallbackActivity listener;
    private BluetoothDevice device;
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic characteristic;
    private boolean connected;

    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            closeLink();
            if (listener != null) listener.onStatusCallBack(1);
        }
    };

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(final BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                g.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A link the app closed itself is no longer current and reports nothing.
                        if (g != gatt) return;
                        closeLink();
                        if (listener != null) {
                            listener.onStatusCallBack(2);
                            listener.bleMenuStatus(false);
                        }
                    }
                });
            }
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt g, int status) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (g != gatt) return;
                    BluetoothGattService service = g.getService(SERIAL_SERVICE);
                    characteristic = service == null ? null : service.getCharacteristic(SERIAL_CHARACTERISTIC);
                    if (characteristic == null) {
                        closeLink();
                        if (listener != null) listener.onStatusCallBack(3);
                        return;
                    }
                    handler.removeCallbacks(timeout);
                    connected = true;
                    g.setCharacteristicNotification(characteristic, true);
                    BluetoothGattDescriptor config = characteristic.getDescriptor(CLIENT_CONFIG);
                    if (config != null) {
                        config.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                        g.writeDescriptor(config);
                    }
                    if (listener != null) {
                        listener.onStatusCallBack(0);
                        listener.didOpenPort();
                        listener.bleMenuStatus(true);
                    }
                }
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value) {
            received(g, value.clone());
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            received(g, c.getValue().clone());
        }
    };

    private void received(final BluetoothGatt g, final byte[] data) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (g == gatt && connected && listener != null) listener.handleData(data);
            }
        });
    }

    public void setBleListener(BleCallbackActivity listener) {
        this.listener = listener;
    }

    /**
     * With Bluetooth off the system is asked to enable it (the answer reaches the activity's
     * onActivityResult under REQUEST_ENABLE_BT); with it on the scan window opens.
     */
    public void openScanWindow(BleCallbackActivity activity) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT);
        } else {
            activity.openScanWindow();
        }
    }

    /**
     * Drops any earlier link and connects to the device; the result comes as onStatusCallBack.
     */
    public void openDeviceControl(BluetoothDevice device) {
        closeLink();
        this.device = device;
        listener.onConnecting(device);
        gatt = device.connectGatt(this, false, gattCallback);
        handler.postDelayed(timeout, CONNECT_TIMEOUT);
    }

    /**
     * Writes the command's bytes to the meter; nothing is sent without a link.
     */
    public void send(String command) {
        if (!connected) return;
        characteristic.setValue(command.getBytes(StandardCharsets.ISO_8859_1));
        gatt.writeCharacteristic(characteristic);
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * false drops the link and turns the listener's icon off. true changes nothing: only the meter
     * answering opens a link.
     */
    public void setConnected(boolean connected) {
        if (connected) return;
        closeLink();
        if (listener != null) listener.bleMenuStatus(false);
    }

    public String getDeviceName() {
        String name = device == null ? null : device.getName();
        return name == null ? "" : name;
    }

    private void closeLink() {
        handler.removeCallbacks(timeout);
        if (gatt != null) {
            BluetoothGatt old = gatt;
            gatt = null;
            old.disconnect();
            old.close();
        }
        characteristic = null;
        device = null;
        connected = false;
    }
}
