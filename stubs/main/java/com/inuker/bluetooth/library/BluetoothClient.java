// Stand-in for the com.inuker.bluetooth.library Bluetooth library: a small working replacement written from the app's calls.
package com.inuker.bluetooth.library;

import static com.inuker.bluetooth.library.Constants.REQUEST_FAILED;
import static com.inuker.bluetooth.library.Constants.REQUEST_SUCCESS;
import static com.inuker.bluetooth.library.Constants.STATUS_CONNECTED;
import static com.inuker.bluetooth.library.Constants.STATUS_DISCONNECTED;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import com.inuker.bluetooth.library.connect.listener.BleConnectStatusListener;
import com.inuker.bluetooth.library.connect.listener.BluetoothStateListener;
import com.inuker.bluetooth.library.connect.options.BleConnectOptions;
import com.inuker.bluetooth.library.connect.response.BleConnectResponse;
import com.inuker.bluetooth.library.connect.response.BleNotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleReadResponse;
import com.inuker.bluetooth.library.connect.response.BleUnnotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;
import com.inuker.bluetooth.library.model.BleGattProfile;
import com.inuker.bluetooth.library.search.SearchRequest;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.SearchResponse;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * BLE client over android.bluetooth. All state lives on the main thread: calls from other threads
 * are posted there, and so is every GATT callback. Answers, listeners and search results are
 * called on the main thread. GATT operations run one at a time per device.
 */
public class BluetoothClient {
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final int WRITE = 0, WRITE_NO_RSP = 1, NOTIFY = 2, UNNOTIFY = 3, READ_DESCRIPTOR = 4, WRITE_DESCRIPTOR = 5;
    private static final int IDLE = 0, CONNECTING = 1, DISCOVERING = 2, CONNECTED = 3;

    private final Context context;
    private final BluetoothAdapter adapter;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, Device> devices = new HashMap<>();
    private final List<BluetoothStateListener> stateListeners = new ArrayList<>();
    private final Set<String> found = new HashSet<>();
    private final Runnable searchTimeUp = () -> endSearch(false);
    private BluetoothLeScanner scanner;
    private ScanCallback scanCallback;
    private SearchResponse searchResponse;

    public BluetoothClient(Context context) {
        this.context = context.getApplicationContext();
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        adapter = manager == null ? null : manager.getAdapter();
        this.context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                if (state == BluetoothAdapter.STATE_ON || state == BluetoothAdapter.STATE_OFF) {
                    for (BluetoothStateListener l : new ArrayList<>(stateListeners)) {
                        l.onBluetoothStateChanged(state == BluetoothAdapter.STATE_ON);
                    }
                }
            }
        }, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    public boolean isBluetoothOpened() {
        return adapter != null && adapter.isEnabled();
    }

    public boolean openBluetooth() {
        return adapter != null && adapter.enable();
    }

    public void registerBluetoothStateListener(BluetoothStateListener listener) {
        runOnMain(() -> {
            if (listener != null && !stateListeners.contains(listener)) stateListeners.add(listener);
        });
    }

    public void unregisterBluetoothStateListener(BluetoothStateListener listener) {
        runOnMain(() -> stateListeners.remove(listener));
    }

    public void registerConnectStatusListener(String mac, BleConnectStatusListener listener) {
        runOnMain(() -> {
            List<BleConnectStatusListener> list = device(mac).listeners;
            if (listener != null && !list.contains(listener)) list.add(listener);
        });
    }

    /** Scans for the request's time; a new search cancels the running one. */
    public void search(SearchRequest request, SearchResponse response) {
        runOnMain(() -> {
            endSearch(true);
            response.onSearchStarted();
            BluetoothLeScanner s = isBluetoothOpened() ? adapter.getBluetoothLeScanner() : null;
            if (s == null) {
                response.onSearchCanceled();
                return;
            }
            found.clear();
            scanner = s;
            searchResponse = response;
            scanCallback = new ScanCallback() {
                @Override
                public void onScanResult(int callbackType, ScanResult result) {
                    if (scanCallback != this) return;
                    ScanRecord record = result.getScanRecord();
                    String name = record == null ? null : record.getDeviceName();
                    if (name == null) name = result.getDevice().getName();
                    String address = result.getDevice().getAddress();
                    // Each address is reported at most once per search, and devices with no name
                    // are skipped. The library's LE searcher hands on every scan callback instead,
                    // repeats and nameless devices included.
                    if (name != null && !name.isEmpty() && found.add(address)) {
                        response.onDeviceFounded(new SearchResult(name, address, result.getRssi()));
                    }
                }
            };
            handler.postDelayed(searchTimeUp, request.getDuration());
            s.startScan(scanCallback);   // null filters: Robolectric's scanner delivers nothing to an empty list
        });
    }

    private void endSearch(boolean canceled) {
        if (scanCallback == null) return;
        handler.removeCallbacks(searchTimeUp);
        if (adapter.isEnabled()) scanner.stopScan(scanCallback);   // stopScan throws while Bluetooth is off
        SearchResponse response = searchResponse;
        scanCallback = null;
        scanner = null;
        searchResponse = null;
        if (canceled) response.onSearchCanceled(); else response.onSearchStopped();
    }

    public void connect(String mac, BleConnectOptions options, BleConnectResponse response) {
        runOnMain(() -> {
            Device d = device(mac);
            if (d.state == CONNECTED) {
                response.onResponse(REQUEST_SUCCESS, new BleGattProfile(d.gatt.getServices()));
            } else if (!isBluetoothOpened()) {
                response.onResponse(REQUEST_FAILED, null);
            } else {
                d.waiting.add(response);
                if (d.state == IDLE) {
                    d.options = options;
                    d.connectTries = 0;
                    d.startConnect();
                }
            }
        });
    }

    public void disconnect(String mac) {
        runOnMain(() -> {
            Device d = devices.get(mac);
            if (d != null) d.end();
        });
    }

    public void write(String mac, UUID service, UUID character, byte[] value, BleWriteResponse response) {
        enqueue(mac, new Op(WRITE, service, character, null, value, response));
    }

    public void writeNoRsp(String mac, UUID service, UUID character, byte[] value, BleWriteResponse response) {
        enqueue(mac, new Op(WRITE_NO_RSP, service, character, null, value, response));
    }

    public void notify(String mac, UUID service, UUID character, BleNotifyResponse response) {
        enqueue(mac, new Op(NOTIFY, service, character, CCCD, null, response));
    }

    public void unnotify(String mac, UUID service, UUID character, BleUnnotifyResponse response) {
        enqueue(mac, new Op(UNNOTIFY, service, character, CCCD, null, response));
    }

    public void readDescriptor(String mac, UUID service, UUID character, UUID descriptor, BleReadResponse response) {
        enqueue(mac, new Op(READ_DESCRIPTOR, service, character, descriptor, null, response));
    }

    public void writeDescriptor(String mac, UUID service, UUID character, UUID descriptor, byte[] value,
                                BleWriteResponse response) {
        enqueue(mac, new Op(WRITE_DESCRIPTOR, service, character, descriptor, value, response));
    }

    private void runOnMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) r.run(); else handler.post(r);
    }

    private Device device(String mac) {
        Device d = devices.get(mac);
        if (d == null) devices.put(mac, d = new Device(mac));
        return d;
    }

    private void enqueue(String mac, Op op) {
        runOnMain(() -> {
            Device d = devices.get(mac);
            if (d == null || d.state != CONNECTED) {
                answer(null, op, REQUEST_FAILED, null);
                return;
            }
            d.ops.add(op);
            d.next();
        });
    }

    private static void answer(Device d, Op op, int code, byte[] value) {
        String key = op.service + "/" + op.character;
        switch (op.kind) {
            case NOTIFY:
                if (code == REQUEST_SUCCESS) d.notifies.put(key, (BleNotifyResponse) op.response);
                ((BleNotifyResponse) op.response).onResponse(code);
                break;
            case UNNOTIFY:
                if (code == REQUEST_SUCCESS) d.notifies.remove(key);
                ((BleUnnotifyResponse) op.response).onResponse(code);
                break;
            case READ_DESCRIPTOR:
                ((BleReadResponse) op.response).onResponse(code, value);
                break;
            default:
                ((BleWriteResponse) op.response).onResponse(code);
        }
    }

    private static class Op {
        final int kind;
        final UUID service, character, descriptor;
        final Object response;
        byte[] value;

        Op(int kind, UUID service, UUID character, UUID descriptor, byte[] value, Object response) {
            this.kind = kind;
            this.service = service;
            this.character = character;
            this.descriptor = descriptor;
            this.value = value;
            this.response = response;
        }
    }

    /** One remote device: its gatt, connect state, listeners and operation queue (main thread only). */
    private class Device extends BluetoothGattCallback {
        final String mac;
        final List<BleConnectStatusListener> listeners = new ArrayList<>();
        final List<BleConnectResponse> waiting = new ArrayList<>();
        final ArrayDeque<Op> ops = new ArrayDeque<>();
        final Map<String, BleNotifyResponse> notifies = new HashMap<>();
        final Runnable timeout = this::onTimeout;
        BleConnectOptions options;
        BluetoothGatt gatt;
        Op current;
        int state = IDLE, connectTries, discoverTries;

        Device(String mac) {
            this.mac = mac;
        }

        void startConnect() {
            state = CONNECTING;
            handler.postDelayed(timeout, options.getConnectTimeout());
            gatt = adapter.getRemoteDevice(mac).connectGatt(context, false, this);
        }

        void discover() {
            handler.removeCallbacks(timeout);
            handler.postDelayed(timeout, options.getServiceDiscoverTimeout());
            if (!gatt.discoverServices()) discoverFailed();
        }

        void onTimeout() {
            if (state == CONNECTING) attemptFailed(); else if (state == DISCOVERING) discoverFailed();
        }

        void discoverFailed() {
            if (discoverTries++ < options.getServiceDiscoverRetry()) discover(); else attemptFailed();
        }

        void attemptFailed() {
            closeGatt();
            if (connectTries++ < options.getConnectRetry()) {
                startConnect();
            } else {
                state = IDLE;
                answerWaiting(REQUEST_FAILED, null);
            }
        }

        void closeGatt() {
            handler.removeCallbacks(timeout);
            if (gatt != null) {
                gatt.disconnect();
                gatt.close();
                gatt = null;
            }
        }

        /** Ends the connection or the connect under way; listeners hear of it if it was established. */
        void end() {
            boolean wasConnected = state == CONNECTED;
            closeGatt();
            state = IDLE;
            notifies.clear();
            if (current != null) ops.addFirst(current);
            current = null;
            for (Op op; (op = ops.poll()) != null; ) answer(this, op, REQUEST_FAILED, null);
            answerWaiting(REQUEST_FAILED, null);
            if (wasConnected) tell(STATUS_DISCONNECTED);
        }

        void answerWaiting(int code, BleGattProfile profile) {
            List<BleConnectResponse> list = new ArrayList<>(waiting);
            waiting.clear();
            for (BleConnectResponse r : list) r.onResponse(code, profile);
        }

        void tell(int status) {
            for (BleConnectStatusListener l : new ArrayList<>(listeners)) l.onConnectStatusChanged(mac, status);
        }

        void next() {
            while (current == null && !ops.isEmpty()) {
                Op op = current = ops.poll();
                if (!start(op)) {
                    current = null;
                    answer(this, op, REQUEST_FAILED, null);
                }
            }
        }

        boolean start(Op op) {
            BluetoothGattService s = gatt.getService(op.service);
            BluetoothGattCharacteristic c = s == null ? null : s.getCharacteristic(op.character);
            if (c == null) return false;
            if (op.kind == WRITE || op.kind == WRITE_NO_RSP) {
                c.setWriteType(op.kind == WRITE ? BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
                        : BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                c.setValue(op.value);
                return gatt.writeCharacteristic(c);
            }
            BluetoothGattDescriptor d = c.getDescriptor(op.descriptor);
            if (d == null) return false;
            if (op.kind == READ_DESCRIPTOR) return gatt.readDescriptor(d);
            if (op.kind != WRITE_DESCRIPTOR) {
                if (!gatt.setCharacteristicNotification(c, op.kind == NOTIFY)) return false;
                op.value = op.kind == NOTIFY ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                        : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE;
            }
            d.setValue(op.value);
            return gatt.writeDescriptor(d);
        }

        // GATT callbacks: binder threads on a phone, the caller's thread under Robolectric. Each is
        // posted to the main thread and dropped there unless it comes from the current gatt.

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            handler.post(() -> {
                if (g != gatt) return;
                if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                    if (state == CONNECTING) {
                        state = DISCOVERING;
                        discoverTries = 0;
                        discover();
                    }
                } else if (state == CONNECTED) {
                    end();
                } else if (state != IDLE) {
                    attemptFailed();
                }
            });
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            handler.post(() -> {
                if (g != gatt || state != DISCOVERING) return;
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    discoverFailed();
                    return;
                }
                handler.removeCallbacks(timeout);
                state = CONNECTED;
                answerWaiting(REQUEST_SUCCESS, new BleGattProfile(gatt.getServices()));
                tell(STATUS_CONNECTED);
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            done(g, status, null);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            done(g, status, null);
        }

        @Override
        public void onDescriptorRead(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            done(g, status, d.getValue());
        }

        @Override
        public void onDescriptorRead(BluetoothGatt g, BluetoothGattDescriptor d, int status, byte[] value) {
            done(g, status, value);
        }

        void done(BluetoothGatt g, int status, byte[] value) {
            handler.post(() -> {
                if (g != gatt || current == null) return;
                Op op = current;
                current = null;
                answer(this, op, status == BluetoothGatt.GATT_SUCCESS ? REQUEST_SUCCESS : REQUEST_FAILED, value);
                next();
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            changed(g, c, c.getValue().clone());   // before API 33: the value is read from the characteristic
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value) {
            changed(g, c, value);
        }

        void changed(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value) {
            UUID service = c.getService().getUuid();
            UUID character = c.getUuid();
            handler.post(() -> {
                BleNotifyResponse r = notifies.get(service + "/" + character);
                if (g == gatt && r != null) r.onNotify(service, character, value);
            });
        }
    }
}
