/*
 * Robolectric tests of Bluetooth linking, built on MeterRig's helpers. In the sketch editor, the
 * Bluetooth icon opens a scan window, and picking a row shows a dialog that closes once the link
 * connects. A second tap drops the link and swaps the icon back. The project table first asks for
 * location permission and then for Bluetooth to be enabled. BloothActivity lists each named device
 * once and returns the picked one. Each test sets the adapter with bluetooth() before it builds a
 * screen, and moves time forward with idle() so timed scans end.
 */
package com.Bralatro.iMeter.sketch3;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.Metrica.Plan.R;
import com.PF5BleApplication;
import com.ScanWindow;
import com.afollestad.materialdialogs.MaterialDialog;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import static com.Bralatro.iMeter.sketch3.MeterRig.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BleLinkTest {
    /**
     * Gives the resource id the icon's drawable was created from, so the connected and
     * disconnected icons can be told apart.
     */
    private static int icon(ImageView v) {
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    /** Job 1, sketch editor: the scan window lists, rescans, connects; the icon drops the link. */
    @Test
    public void sketchIconScansConnectsAndDrops() {
        // The adapter is on and location is granted, so the click goes straight to the scan window
        // with no prompts.
        bluetooth(true);
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        MeasureActivity1 a = sketch();
        ImageView icon = a.findViewById(R.id.blooth);
        icon.performClick();
        idle(0);
        View w = a.getFragmentManager().findFragmentByTag(ScanWindow.TAG).getView();
        TextView info = w.findViewById(R.id.bw_info);
        RecyclerView list = w.findViewById(R.id.staggeredGridRecyclerView);
        listsOnceThenRescans(info, list);
        // After the rescan in listsOnceThenRescans, the list starts empty again.
        assertEquals(0, list.getAdapter().getItemCount());
        BluetoothDevice d = found("00:11:22:33:44:55", "LaserD8");
        tapRow(list, 0);
        // Picking a row removes the scan window before the connection is made.
        assertNull(a.getFragmentManager().findFragmentByTag(ScanWindow.TAG));
        // The dialog text is the ble_info string followed by the device's name and its address,
        // each on its own line.
        assertEquals(a.getString(R.string.ble_info) + "\nLaserD8\n00:11:22:33:44:55",
                ((MaterialDialog) dialog()).getContentView().getText().toString());
        assertTrue(dialog().isShowing());
        // Once the serial service is offered and the link is connected, the dialog closes and the
        // connected toast and icon appear.
        answer(d, PF5BleApplication.SERIAL_SERVICE);
        assertFalse(dialog().isShowing());
        assertEquals(a.getString(R.string.connetive), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.bluetooth_a, icon(icon));
        // A second tap on the icon drops the link and restores the plain icon, and the toast text
        // shown is the same string.
        icon.performClick();
        idle(0);
        assertFalse(a.getPF5BleApplication().isConnected());
        assertEquals(R.drawable.bluetooth, icon(icon));
        assertEquals(a.getString(R.string.connetive), ShadowToast.getTextOfLatestToast());
    }

    /** Job 1, project table: location refused; Bluetooth prompt refused, then allowed. */
    @Test
    public void tableIconAsksLocationAndBluetooth() {
        // The adapter is off and location is not granted, so the first click must ask for the
        // location permission.
        BluetoothAdapter adapter = bluetooth(false);
        ExcelProjectActivity a = table();
        View icon = a.findViewById(R.id.blooth);
        icon.performClick();
        ShadowActivity.PermissionsRequest ask = shadowOf(a).getLastRequestedPermission();
        // The request asked for one permission, so one denial answers it fully.
        a.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(a.getString(R.string.permission_location), ShadowToast.getTextOfLatestToast());
        // This drops the entry recorded for the permission request. After that the queue must be
        // empty, so a refusal never goes on to ask for Bluetooth.
        shadowOf(a).getNextStartedActivityForResult(); // the permission request
        assertNull(shadowOf(a).getNextStartedActivityForResult());
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        icon.performClick();
        // With location granted but the adapter off, the click asks the system to enable
        // Bluetooth.
        ShadowActivity.IntentForResult prompt = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, prompt.intent.getAction());
        // The enable prompt must use request code 60001, the code that the screen's result
        // handling is checked against here.
        assertEquals(60001, prompt.requestCode);
        // A cancelled prompt shows the cancel_ble dialog and opens no scan window.
        shadowOf(a).receiveResult(prompt.intent, Activity.RESULT_CANCELED, null);
        assertEquals(a.getString(R.string.cancel_ble), ((MaterialDialog) dialog()).getContentView().getText().toString());
        assertNull(a.getFragmentManager().findFragmentByTag(ScanWindow.TAG));
        icon.performClick();
        prompt = shadowOf(a).getNextStartedActivityForResult();
        // The adapter is switched on before the OK result arrives, so the adapter state agrees
        // with what the user allowed.
        shadowOf(adapter).setEnabled(true);
        shadowOf(a).receiveResult(prompt.intent, Activity.RESULT_OK, null);
        idle(0);
        View w = a.getFragmentManager().findFragmentByTag(ScanWindow.TAG).getView();
        assertEquals(a.getString(R.string.searching), text(w, R.id.bw_info));
    }

    /** Job 5: BloothActivity's scans and titles; a pick returns the device with 1, back -1. */
    @Test
    public void bloothActivityPicksDevice() {
        BluetoothAdapter adapter = bluetooth(true);
        BloothActivity a = Robolectric.buildActivity(BloothActivity.class).setup().get();
        // Ten seconds pass with no device found, so the first timed scan ends and the title
        // reports that the search failed.
        idle(10);
        assertEquals(a.getString(R.string.search_deivce_failed), text(a.getWindow().getDecorView(), R.id.sketchNameView));
        a.findViewById(R.id.refreshs).performClick();
        BluetoothDevice d = device("00:11:22:33:44:55", "M40");
        // The same device is reported twice through the legacy LE scan callback, to check that
        // duplicates are dropped.
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(d, -50, new byte[0]);
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(d, -50, new byte[0]);
        idle(10);
        assertEquals(a.getString(R.string.choose_deivce), text(a.getWindow().getDecorView(), R.id.sketchNameView));
        // One row for two reports shows that devices are listed by identity and not once per
        // report.
        assertEquals(1, a.getListView().getCount());
        View row = a.getListAdapter().getView(0, null, a.getListView());
        assertEquals("M40", text(row, R.id.ble_name));
        assertEquals("00:11:22:33:44:55", text(row, R.id.ble_address));
        shadowOf(a.getListView()).performItemClick(0);
        assertTrue(a.isFinishing());
        // Picking a row finishes the screen with result code 1 and puts the device in
        // EXTRA_DEVICE.
        assertEquals(1, shadowOf(a).getResultCode());
        assertEquals(d, shadowOf(a).getResultIntent().getParcelableExtra(BluetoothDevice.EXTRA_DEVICE));
        BloothActivity b = Robolectric.buildActivity(BloothActivity.class).setup().get();
        // On a fresh instance, back finishes the screen with result code -1.
        b.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(b.isFinishing());
        assertEquals(-1, shadowOf(b).getResultCode());
    }
}
