/*
 * Keeps scan results in the order they arrive, and addNewDevice ignores a device that is already
 * present. getView fills a recycled or newly inflated row from the device at that position. clear
 * empties the list and refreshes it, but addNewDevice does not call notifyDataSetChanged, so the
 * list on screen changes only once that is called.
 */
package com.Bralatro.iMeter.sketch3.adapter;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.Metrica.Plan.R;

import java.util.ArrayList;

/**
 * Devices found by a scan, each once, shown as ble_container rows of name and address.
 */
public class DevicesListAdapter extends BaseAdapter {

    private final Activity activity;
    private final ArrayList<BluetoothDevice> devices = new ArrayList<BluetoothDevice>();

    public DevicesListAdapter(Activity activity) {
        this.activity = activity;
    }

    public void addNewDevice(BluetoothDevice device) {
        // BluetoothDevice equality compares addresses.
        if (!devices.contains(device))
            devices.add(device);
    }

    public BluetoothDevice getDevice(int position) {
        return devices.get(position);
    }

    public void clear() {
        devices.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so after clear the same id can name another device.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is, and only its two texts are replaced.
        if (convertView == null)
            convertView = activity.getLayoutInflater().inflate(R.layout.ble_container, parent, false);
        BluetoothDevice device = devices.get(position);
        // A device whose name is null or empty shows the none_name string instead.
        String name = device.getName();
        ((TextView) convertView.findViewById(R.id.ble_name)).setText(TextUtils.isEmpty(name) ? activity.getString(R.string.none_name) : name);
        ((TextView) convertView.findViewById(R.id.ble_address)).setText(device.getAddress());
        return convertView;
    }
}
