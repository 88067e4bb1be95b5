// Stand-in for the com.inuker.bluetooth.library Bluetooth library: a small working replacement written from the app's calls.
package com.inuker.bluetooth.library.model;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import java.util.List;

/** The services found on a connected device. */
public class BleGattProfile {
    private final List<BluetoothGattService> services;

    public BleGattProfile(List<BluetoothGattService> services) {
        this.services = services;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("BleGattProfile{");
        for (BluetoothGattService s : services) {
            sb.append(" service ").append(s.getUuid()).append(" [");
            for (BluetoothGattCharacteristic c : s.getCharacteristics()) {
                sb.append(" ").append(c.getUuid());
            }
            sb.append(" ]");
        }
        return sb.append(" }").toString();
    }
}
