/*
 * Backs a list view with the beacons held in a map. setBeaconMap copies the map's values into the
 * adapter's own list and notifies the view, which then calls getCount, getItem and getView. Each
 * row is the platform's one-line text layout showing the beacon's Bluetooth address.
 */
package com.elrotor.pisscall_nightnox.android.viewhelper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.altbeacon.beacon.Beacon;

/**
 * 検出したBluetooth機器(センサー)の一覧を、アドレスで一行ずつ表示するアダプター。
 */
public class BeaconMapAdapter extends BaseAdapter {
    private final Context context;
    private final List<Beacon> beacons = new ArrayList<>();

    public BeaconMapAdapter(Context context) {
        this.context = context;
    }

    public void setBeaconMap(Map<String, Beacon> beaconMap) {
        beacons.clear();
        // Row order follows the map's value iteration order, and the map's keys are not kept.
        beacons.addAll(beaconMap.values());
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return beacons.size();
    }

    @Override
    public Beacon getItem(int position) {
        return beacons.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as the id, so an id points at a different beacon after the next
        // setBeaconMap.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A reused row is only relabelled. The root of simple_list_item_1 is a TextView, which the
        // cast below relies on.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView).setText(getItem(position).getBluetoothAddress());
        return convertView;
    }
}
