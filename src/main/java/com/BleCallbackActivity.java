/*
 * Base activity for screens that work with a BLE device through PF5BleApplication. It registers
 * itself as the application's listener on resume and clears that registration on destroy. It
 * manages the ScanWindow dialog it finds by tag, and turns connection progress and status codes
 * into dialogs and toasts. The result of the enable-Bluetooth request either opens the scan window
 * or explains the refusal. Subclasses implement didOpenPort and handleData and may override
 * isListener to skip registration.
 */
package com;

import android.app.Fragment;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.Metrica.Plan.R;
import com.afollestad.materialdialogs.MaterialDialog;

public abstract class BleCallbackActivity extends FragmentActivity {

    private MaterialDialog dialog;

    public void openScanWindow() {
        // Removing any existing window first avoids stacking a second ScanWindow on top of one
        // already shown.
        closeScanWindow();
        new ScanWindow().show(getFragmentManager(), ScanWindow.TAG);
    }

    public void openDeviceControl(BluetoothDevice device) {
        getPF5BleApplication().openDeviceControl(device);
    }

    public void closeScanWindow() {
        Fragment fragment = getFragmentManager().findFragmentByTag(ScanWindow.TAG);
        // commitAllowingStateLoss lets this run from onStop and onDestroy, after instance state
        // may already be saved, without throwing IllegalStateException.
        if (fragment != null)
            getFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // request code of the "enable Bluetooth" prompt
        if (requestCode == PF5BleApplication.REQUEST_ENABLE_BT) {
            if (resultCode == RESULT_OK) {
                openScanWindow();
            } else {
                closeScanWindow();
                new MaterialDialog.Builder(this)
                        .title(R.string.tip)
                        .content(R.string.cancel_ble)
                        .positiveText(R.string.alert_dialog_ok).show();
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // A ScanWindow restored by the framework is removed, so the scan window only appears
        // through openScanWindow.
        closeScanWindow();
    }

    @Override
    protected void onStop() {
        super.onStop();
        closeScanWindow();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registration is repeated on every resume, while onDestroy passes null.
        if (isListener())
            getPF5BleApplication().setBleListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        closeScanWindow();
        if (isListener())
            getPF5BleApplication().setBleListener(null);
    }

    public boolean isListener() {
        return true;
    }

    public void bleMenuStatus(final boolean menuStatus) {
    }


    public abstract void didOpenPort();

    public abstract void handleData(byte[] data);

    public PF5BleApplication getPF5BleApplication() {
        return (PF5BleApplication) getApplication();
    }

    private void clearDialog() {
        // Dismisses any open connection dialog and drops the reference, so repeated calls do
        // nothing further.
        if (dialog != null) dialog.dismiss();
        dialog = null;
    }

    private void createBleInfo(String address, boolean isAutoClose) {
        // false gives an indeterminate progress dialog with no button, and true a dialog closed by
        // its OK button. Both refuse cancel, so the progress one stays open until clearDialog
        // runs.
        if (!isAutoClose) {
            dialog = new MaterialDialog.Builder(this)
                    .title(R.string.tip)
                    .content(address)
                    .progress(true, 0)
                    .cancelable(false).show();
        } else {
            dialog = new MaterialDialog.Builder(this)
                    .title(R.string.tip)
                    .content(address)
                    .positiveText(R.string.alert_dialog_ok)
                    .cancelable(false).show();
        }
    }

    public void onStatusCallBack(int resultType) {
        // Every status first closes the connecting dialog. Codes other than 1, 2 and 3 stop there,
        // while those three show the timeout, disconnected and services-not-matched toasts.
        clearDialog();
        switch (resultType) {
            case 1:
                Toast.makeText(this, R.string.ble_connect_timeout, Toast.LENGTH_SHORT).show();
                break;
            case 2:
                Toast.makeText(this, R.string.ble_disconnected, Toast.LENGTH_SHORT).show();
                break;
            case 3:
                Toast.makeText(this, R.string.ble_services_not_matched, Toast.LENGTH_SHORT).show();
                break;
        }
    }

    public void onConnecting(BluetoothDevice device) {
        // The message is ble_info, then the name (none_name when it is null), then the address,
        // each on its own line, shown in the non-cancelable progress dialog.
        String name = device.getName() == null ? getResources().getString(R.string.none_name) : device.getName();
        createBleInfo(getResources().getString(R.string.ble_info).concat("\n" + name + "\n" + device.getAddress()), false);
    }
}
