/*
 * Stand-in for a Bluetooth LED light (test scope, used by the start example and the tests): a BLE
 * peripheral played on Robolectric's Bluetooth shadows. It advertises its name, takes the app's
 * connection, offers the service and characteristics the app writes to, records every frame written
 * to it, answers the firmware-version query and can report a fired timer by notification.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class StandInLight {
    public static final UUID SERVICE = UUID.fromString("F000FFC0-0451-4000-B000-000000000000");
    public static final UUID DATA = UUID.fromString("F000FFC1-0451-4000-B000-000000000000");
    public static final UUID CMD = UUID.fromString("F000FFC2-0451-4000-B000-000000000000");
    static final UUID CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public final String name;
    public final String mac;
    /** Every frame written to the data characteristic (FFC1), in order. */
    public final List<byte[]> frames = new ArrayList<>();
    /** Every block written to the command characteristic (FFC2), in order. */
    public final List<byte[]> blocks = new ArrayList<>();
    /** What the light answers to the firmware-version query. */
    public int firmwareVersion = 1;
    /** When set, the light turns every connection down, as one out of reach. */
    public boolean refuse;
    private BluetoothGatt gatt;
    private Recorder data;
    private Recorder cmd;

    public StandInLight(String name, String mac) {
        this.name = name;
        this.mac = mac;
    }

    /** Switches Bluetooth on and advertises: every scan from now on finds this light. */
    public StandInLight advertise() {
        Context context = RuntimeEnvironment.getApplication();
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
        byte[] text = name.getBytes(StandardCharsets.US_ASCII);
        byte[] adv = new byte[5 + text.length];
        adv[0] = 2;
        adv[1] = 0x01;
        adv[2] = 0x06;
        adv[3] = (byte) (text.length + 1);
        adv[4] = 0x09;
        System.arraycopy(text, 0, adv, 5, text.length);
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, ScanRecord.parseFromBytes(adv), -50, 0L));
        return this;
    }

    /** A new connection from the app: offer the service, then report the link as up (or, refusing, as failed). */
    private void accept(BluetoothGatt newGatt) {
        gatt = newGatt;
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        data = new Recorder(DATA, BluetoothGattCharacteristic.PROPERTY_WRITE, frames);
        cmd = new Recorder(CMD, BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, blocks);
        for (Recorder characteristic : new Recorder[] {data, cmd}) {
            characteristic.addDescriptor(new BluetoothGattDescriptor(CONFIG,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(characteristic);
            shadowOf(newGatt).allowCharacteristicNotification(characteristic);
        }
        shadowOf(newGatt).addDiscoverableService(service);
        new Handler(Looper.getMainLooper()).post(() -> shadowOf(newGatt).getGattCallback()
                .onConnectionStateChange(newGatt, refuse ? BluetoothGatt.GATT_FAILURE : BluetoothGatt.GATT_SUCCESS,
                        refuse ? BluetoothProfile.STATE_DISCONNECTED : BluetoothProfile.STATE_CONNECTED));
    }

    /** The light drops the link. */
    public void dropConnection() {
        shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
    }

    /** Sends a notification on the data characteristic, e.g. AA 55 83 when the start timer fired. */
    public void notifyApp(byte[] value) {
        data.keep(value);
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, data, value);
    }

    public byte[] lastFrame() {
        return frames.isEmpty() ? null : frames.get(frames.size() - 1);
    }

    /** A characteristic that records each value the app writes to it. */
    private class Recorder extends BluetoothGattCharacteristic {
        private final List<byte[]> written;

        Recorder(UUID uuid, int writeProperty, List<byte[]> written) {
            super(uuid, writeProperty | PROPERTY_NOTIFY, PERMISSION_WRITE);
            this.written = written;
        }

        void keep(byte[] value) {
            super.setValue(value);
        }

        @Override
        public boolean setValue(byte[] value) {
            written.add(value.clone());
            // OadActivity1 asks the version by writing 0x00 then 0x01; the light answers the 0x01.
            if (this == data && value.length == 1 && value[0] == 0x01) {
                new Handler(Looper.getMainLooper()).post(() -> notifyApp(new byte[] {(byte) firmwareVersion}));
            }
            return super.setValue(value);
        }
    }
}
