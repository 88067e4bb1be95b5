// Stand-in for the com.inuker.bluetooth.library Bluetooth library: a small working replacement written from the app's calls.
package com.inuker.bluetooth.library.connect.response;

public interface BleWriteResponse {
    void onResponse(int code);
}
