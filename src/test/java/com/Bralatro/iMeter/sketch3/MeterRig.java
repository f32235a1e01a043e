/*
 * Shared helpers that play the part of the meter through Robolectric's Bluetooth shadows and open
 * the screens under test. bluetooth() declares LE support and sets the adapter state. found()
 * feeds scan results to the running scans. link() opens a connection from a screen, and answer()
 * makes the newest GATT link discover the serial service and report connected. After that, reads()
 * delivers notified bytes and written() returns the app's last write. sketch() and table() build
 * the two measuring screens with the extras their lists pass. Most helpers end with idle() so
 * posted UI work runs before assertions.
 */
package com.Bralatro.iMeter.sketch3;

import android.app.Application;
import android.app.Dialog;
import android.bluetooth.*;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import com.BleCallbackActivity;
import com.Metrica.Plan.R;
import com.Bralatro.iMeter.sketch3.db.DBOpenHelper;
import com.PF5BleApplication;
import com.luo.loAndroid.drawingboard.Mc_Scene;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Stands in for the meter through Robolectric's Bluetooth shadows, and opens the app's screens. */
public class MeterRig {
    public static Application app() { return RuntimeEnvironment.getApplication(); }

    public static BluetoothAdapter bluetooth(boolean on) {
        // Declaring the LE feature lets code that checks for it go ahead. Only the default
        // adapter's enabled state changes.
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(on);
        return adapter;
    }

    public static BluetoothDevice device(String address, String name) {
        BluetoothDevice d = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        // A null name leaves the device unnamed, which listsOnceThenRescans uses to check that
        // unnamed devices are not listed.
        if (name != null) shadowOf(d).setName(name);
        return d;
    }

    /** The device is seen by every running scan. */
    public static BluetoothDevice found(String address, String name) {
        BluetoothDevice d = device(address, name);
        // Callback type 1 is CALLBACK_TYPE_ALL_MATCHES. Each registered callback gets the result
        // with an RSSI of -50, a timestamp of 0 and no scan record.
        for (ScanCallback cb : shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks())
            cb.onScanResult(1, new ScanResult(d, null, -50, 0));
        idle(0);
        return d;
    }

    /** A named device seen twice is listed once, an unnamed one not; when the timed scan ends, rescan scans again. */
    public static void listsOnceThenRescans(TextView info, RecyclerView list) {
        // Two identical results and one unnamed result must leave exactly one row.
        found("00:11:22:33:44:55", "LaserD8");
        found("00:11:22:33:44:55", "LaserD8");
        found("00:11:22:33:44:66", null);
        assertEquals(1, list.getAdapter().getItemCount());
        // Ten seconds end the timed scan, which turns the info text into rescan. Tapping it must
        // start searching again.
        idle(10);
        assertEquals(info.getContext().getString(R.string.rescan), info.getText().toString());
        info.performClick();
        assertEquals(info.getContext().getString(R.string.searching), info.getText().toString());
    }

    public static BluetoothGatt gatt(BluetoothDevice d) {
        // Each connect adds an entry, so the newest one is the current link. With no connection
        // yet, get(-1) throws.
        List<BluetoothGatt> g = shadowOf(d).getBluetoothGatts();
        return g.get(g.size() - 1);
    }

    /** The device's latest link answers, offering the service with the serial characteristic. */
    public static void answer(BluetoothDevice d, UUID service) {
        // The characteristic has write and notify properties and carries descriptor 2902, the
        // standard Client Characteristic Configuration descriptor that enabling notifications
        // writes to.
        BluetoothGattService s = new BluetoothGattService(service, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(PF5BleApplication.SERIAL_CHARACTERISTIC,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        c.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), 0));
        s.addCharacteristic(c);
        // The service is added and notification is allowed before the connection change, so
        // discovery started by that change finds them.
        shadowOf(gatt(d)).addDiscoverableService(s);
        shadowOf(gatt(d)).allowCharacteristicNotification(c);
        shadowOf(d).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        idle(0);
    }

    /** The screen links to a meter of this name (as picking it in the scan window does). */
    public static BluetoothDevice link(BleCallbackActivity a, String name) {
        // The address ends with 10 plus the name's length: "LaserD8" gives 00:11:22:33:44:17 and
        // "M40" gives 00:11:22:33:44:13. Names of different lengths therefore become different
        // devices.
        BluetoothDevice d = device("00:11:22:33:44:" + (10 + name.length()), name);
        a.openDeviceControl(d);
        answer(d, PF5BleApplication.SERIAL_SERVICE);
        return d;
    }

    /** The meter notifies these bytes. */
    public static void reads(BluetoothDevice d, byte... value) {
        BluetoothGatt g = gatt(d);
        // The characteristic is taken from the discovered service, and the callback is called
        // directly as a notification carrying value.
        BluetoothGattCharacteristic c = g.getService(PF5BleApplication.SERIAL_SERVICE).getCharacteristic(PF5BleApplication.SERIAL_CHARACTERISTIC);
        shadowOf(g).getGattCallback().onCharacteristicChanged(g, c, value);
        idle(0);
    }

    public static String written(BluetoothDevice d) {
        // ISO-8859-1 maps each byte to one char, so a command such as "dt\r\n\0" compares byte for
        // byte, including its NUL.
        return new String(shadowOf(gatt(d)).getLatestWrittenBytes(), StandardCharsets.ISO_8859_1);
    }

    /**
     * Moves the main looper's clock forward and runs the tasks now due. With 0 it runs only the
     * tasks already due.
     */
    public static void idle(int seconds) { ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS); }

    public static void tapRow(RecyclerView list, int row) {
        // Rows exist as children only after layout, so the list is measured and laid out at 1000
        // by 1000 before row is used as a child index.
        int size = View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY);
        list.measure(size, size);
        list.layout(0, 0, 1000, 1000);
        list.getChildAt(row).performClick();
        idle(0);
    }

    public static String text(View v, int id) { return ((TextView) v.findViewById(id)).getText().toString(); }

    public static Dialog dialog() { return ShadowDialog.getLatestDialog(); }

    /** The sketch editor on a stored scene, started as the sketch list starts it. */
    public static MeasureActivity1 sketch() {
        // The scene is stored in the database and takes its row id, so the editor works on a
        // stored row. insert returns a long, which is cast to int.
        Mc_Scene scene = Mc_Scene.create_Mc_Scene(0);
        scene.setS_name("Room");
        scene.setS_img_url(app().getFilesDir() + "/room.jpg");
        scene.setID((int) new DBOpenHelper(app()).insert("mcScenceTable", null, scene.getValue()));
        Intent i = new Intent(app(), MeasureActivity1.class).putExtra("Mc_Scene", scene).putExtra("isBmpSketch", false);
        return Robolectric.buildActivity(MeasureActivity1.class, i).setup().get();
    }

    /** A project's table, started as the project list starts it. */
    public static ExcelProjectActivity table() {
        // The ids and names are fixed values that the table screen reads from its intent.
        Intent i = new Intent(app(), ExcelProjectActivity.class)
                .putExtra("project_id", "p1").putExtra("project_name", "P").putExtra("model_id", "m1");
        return Robolectric.buildActivity(ExcelProjectActivity.class, i).setup().get();
    }
}
