// Stand-in for the com.inuker.bluetooth.library Bluetooth library: a small working replacement written from the app's calls.
package com.inuker.bluetooth.library.connect.response;

import com.inuker.bluetooth.library.model.BleGattProfile;

public interface BleConnectResponse {
    void onResponse(int code, BleGattProfile profile);
}
