/*
 * Drives the device scan activity with a shadowed Bluetooth adapter and the static helpers of
 * MeterRig. The first test follows the scan list, a tap, the connecting dialog, the stored device
 * name and the status text after each restart with Bluetooth off or on. The second test reads the
 * toasts for a link lost, a connect that times out, and a device offering the wrong service.
 */
package com;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;
import com.Metrica.Plan.R;
import java.util.UUID;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import static com.Bralatro.iMeter.sketch3.MeterRig.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeviceScanTest {
    /** Job 4 and the retry rule: lists, rescans, connects; a start failing twice shows searching_stop. */
    @Test
    public void deviceScanActivityScansConnectsAndRetries() {
        // The adapter is kept so its enabled state can be switched through its shadow later.
        BluetoothAdapter adapter = bluetooth(true);
        ActivityController<DeviceScanActivity> c = Robolectric.buildActivity(DeviceScanActivity.class).setup();
        DeviceScanActivity a = c.get();
        TextView info = a.findViewById(R.id.bw_info);
        RecyclerView list = a.findViewById(R.id.staggeredGridRecyclerView);
        listsOnceThenRescans(info, list);
        BluetoothDevice d = found("00:11:22:33:44:77", "M40");
        tapRow(list, 0);
        // Tapping the first row shows a connecting dialog, which closes once the device answers
        // with the serial service.
        assertTrue(dialog().isShowing());
        answer(d, PF5BleApplication.SERIAL_SERVICE);
        assertFalse(dialog().isShowing());
        assertEquals("M40", a.getPF5BleApplication().getDeviceName());
        shadowOf(adapter).setEnabled(false);
        // Runs the activity through pause, stop, start and resume with Bluetooth off, and the
        // status then reads searching_stop.
        c.pause().stop().start().resume();
        assertEquals(a.getString(R.string.searching_stop), info.getText().toString());
        shadowOf(adapter).setEnabled(true);
        c.pause().stop().start().resume();
        assertEquals(a.getString(R.string.searching), info.getText().toString());
        found("00:11:22:33:44:55", "LaserD8");
        // After the restart only the newly found device is listed, so the earlier entries are
        // gone.
        assertEquals(1, list.getAdapter().getItemCount());
    }

    /** Rule: status 0 (no toast, timeout cancelled), 2 link lost, 1 timeout, 3 no service. */
    @Test
    public void statusCodes() {
        bluetooth(true);
        DeviceScanActivity a = Robolectric.buildActivity(DeviceScanActivity.class).setup().get();
        PF5BleApplication ble = a.getPF5BleApplication();
        BluetoothDevice d = link(a, "LaserD8");
        idle(10);
        assertTrue(ble.isConnected());
        // A successful link shows no toast.
        assertEquals(0, ShadowToast.shownToastCount());
        shadowOf(d).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        idle(0);
        assertFalse(ble.isConnected());
        assertEquals(a.getString(R.string.ble_disconnected), ShadowToast.getTextOfLatestToast());
        // Connects again without an answer, so the connecting dialog closes with the timeout
        // toast.
        a.openDeviceControl(d);
        idle(10);
        assertFalse(dialog().isShowing());
        assertEquals(a.getString(R.string.ble_connect_timeout), ShadowToast.getTextOfLatestToast());
        a.openDeviceControl(d);
        // A device whose only service is not the serial one is left unconnected and shows the
        // not-matched toast.
        answer(d, UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb"));
        assertFalse(ble.isConnected());
        assertEquals(a.getString(R.string.ble_services_not_matched), ShadowToast.getTextOfLatestToast());
    }
}
