// Stand-in for the com.inuker.bluetooth.library Bluetooth library: a small working replacement written from the app's calls.
package com.inuker.bluetooth.library.connect.response;

import java.util.UUID;

public interface BleNotifyResponse {
    void onNotify(UUID service, UUID character, byte[] value);

    void onResponse(int code);
}
