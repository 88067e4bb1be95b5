package com.fenvara.homepluslight;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.RECORD_AUDIO;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.fenvara.homepluslight.activity.DevActivity;
import com.fenvara.homepluslight.activity.MainActivity;
import com.fenvara.homepluslight.activity.SplashActivity;
import com.fenvara.homepluslight.tools.DeviceItem;
import com.fenvara.homepluslight.tools.DiyItem;
import com.fenvara.homepluslight.tools.TimeData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.yanzhenjie.permission.bridge.BridgeActivity;
import com.yanzhenjie.permission.bridge.RequestManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import standin.StandInLight;

/** Start, the light list, and the lights saved with the app. */
public class DevicesTest extends AppTest {
    static final String STRIP = "C4:BE:84:00:35:01", BULB = "C4:BE:84:00:50:08";
    static final String TYPE2_OFF = "cd35" + "00".repeat(17) + "12", TYPE2_ON = "cd34" + "00".repeat(17) + "12",
            RGB_OFF = "cd50806005000000" + "00ff" + "00".repeat(9) + "12", RGB_ON = "cd508060" + "05ffffff00ff" + "00".repeat(9) + "12";

    /** AndPermission keeps one request thread for the JVM; one left waiting by another test would block the splash's asks. */
    @Before
    public void freshPermissionQueue() throws Exception {
        Field manager = RequestManager.class.getDeclaredField("sManager");
        manager.setAccessible(true);
        manager.set(null, null);
    }

    @Test
    public void splashAsksLocationThenOpensTheListAfterItsDelay() throws Exception {
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        Activity splash = Robolectric.buildActivity(SplashActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        ViewGroup content = (ViewGroup) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Home Plus Light", ((TextView) content.getChildAt(1)).getText().toString());
        for (String permission : new String[] {ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION}) {
            Intent ask = null;
            for (int i = 0; i < 500 && (ask = started(splash, BridgeActivity.class)) == null; i++) Thread.sleep(10);
            assertNotNull(permission + " not asked", ask);
            Activity bridge = Robolectric.buildActivity(BridgeActivity.class, ask).setup().get();
            ShadowActivity.PermissionsRequest asked = shadowOf(bridge).getLastRequestedPermission();
            assertArrayEquals(new String[] {permission}, asked.requestedPermissions);
            shadowOf(app).grantPermissions(permission);
            bridge.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {0});
        }
        idleFor(400);
        assertNull(started(splash, DevActivity.class));
        idleFor(200);
        assertNotNull(started(splash, DevActivity.class));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void listShowsEachLightOnceRescansAndClearsWhenBluetoothGoesOff() {
        grantAll();
        StandInLight strip = new StandInLight("BS-RGB-3501", STRIP);
        startList(strip);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(shadowOf((View) list.findViewById(R.id.content2)).wasInvalidated());
        assertEquals(1, grid().getCount());
        assertEquals("LED strip", text(0, R.id.DevName));
        assertEquals("BS-RGB-3501", text(0, R.id.BleName));
        assertEquals(STRIP, text(0, R.id.DevCon));
        connect(0);
        new StandInLight("BS-RGB-5008", BULB).advertise();   // starts advertising after the first scan
        idleFor(3000);
        assertEquals(1, grid().getCount());
        idleFor(8000);
        assertEquals(2, grid().getCount());
        assertEquals("BS-RGB-5008", text(at(BULB), R.id.BleName));
        assertTrue(application().userDeviceList.get(at(STRIP)).isConnect());
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        idle();
        assertEquals(0, grid().getCount());
    }

    @Test
    public void lightsAreTypedByNameWithTheirIcons() {
        grantAll();
        String[] names = {"BS-RGB-5008", "BS-RGB-441", "BS-RGB-451", "BS-RGB-3501", "BS-RGB-3601", "BS-RGB-2412"};
        int[] types = {0, 1, 1, 2, 2, 3};
        int[] off = {R.mipmap.led5, R.mipmap.led5, R.mipmap.led5, R.mipmap.led1, R.mipmap.led1, R.mipmap.led5};
        int[] on = {R.mipmap.led3, R.mipmap.led6, R.mipmap.led6, R.mipmap.led2, R.mipmap.led2, R.mipmap.led4};
        StandInLight[] lights = new StandInLight[names.length];
        for (int i = 0; i < names.length; i++) lights[i] = new StandInLight(names[i], "C4:BE:84:00:00:0" + i);
        startList(lights);
        for (int i = 0; i < names.length; i++) {
            int at = at(lights[i].mac);
            assertEquals(names[i], types[i], application().userDeviceList.get(at).getMyitemType());
            assertEquals(names[i], off[i], icon(at));
            connect(at);
            assertEquals(names[i], on[i], icon(at));
        }
    }

    @Test
    public void locationOffDialogOpensLocationSettingsAndOnReturnTheListTurnsBluetoothOn() {
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF);
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        shadowOf(bluetooth).setEnabled(false);
        startList();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.updata).performClick();
        Intent settings = shadowOf(list).getNextStartedActivity();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
        assertFalse(dialog.isShowing());
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        shadowOf(list).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertTrue(bluetooth.isEnabled());
    }

    @Test
    public void listLeftScansNoMore() {
        grantAll();
        Robolectric.buildActivity(DevActivity.class).setup().pause().stop().destroy();
        new StandInLight("BS-RGB-3501", STRIP).advertise();
        idleFor(20000);
        assertTrue(application().userDeviceList.isEmpty());
    }

    @Test
    public void refusedConnectionLeavesTheLightUnconnectedAndUnsaved() {
        grantAll();
        StandInLight strip = new StandInLight("BS-RGB-3501", STRIP);
        strip.refuse = true;
        startList(strip);
        connect(0);
        assertFalse(application().userDeviceList.get(0).isConnect());
        assertNull(saved(STRIP));
    }

    @Test
    public void connectThenDisconnectFromTheListIcon() {
        grantAll();
        StandInLight strip = new StandInLight("BS-RGB-3501", STRIP);
        startList(strip);
        connect(0);
        assertTrue(application().userDeviceList.get(0).isConnect());
        assertTrue(saved(STRIP).isReconnect());
        assertEquals(R.mipmap.con1, shadowOf(((ImageView) item(0).findViewById(R.id.DevConImg)).getDrawable()).getCreatedFromResId());
        strip.dropConnection();
        idle();
        assertTrue(application().userDeviceList.get(0).isConnect());
        item(0).findViewById(R.id.DevConImgLay).performClick();
        idle();
        assertFalse(application().userDeviceList.get(0).isConnect());
        assertFalse(saved(STRIP).isReconnect());
        assertEquals(R.mipmap.con2, shadowOf(((ImageView) item(0).findViewById(R.id.DevConImg)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void listSwitchSendsTheOnOffFrameForTheTypeAndSavesIt() {
        grantAll();
        StandInLight strip = new StandInLight("BS-RGB-3501", STRIP), bulb = new StandInLight("BS-RGB-5008", BULB);
        startList(strip, bulb);
        connect(0);
        connect(1);
        for (StandInLight light : new StandInLight[] {strip, bulb}) {
            boolean type2 = light == strip;
            Switch onOff = item(at(light.mac)).findViewById(R.id.btn_onoff);
            onOff.performClick();
            idle();
            assertArrayEquals(bytes(type2 ? TYPE2_OFF : RGB_OFF), light.lastFrame());
            assertFalse(saved(light.mac).isOnOff());
            onOff.performClick();
            idle();
            assertArrayEquals(bytes(type2 ? TYPE2_ON : RGB_ON), light.lastFrame());
            assertTrue(saved(light.mac).isOnOff());
            assertTrue(onOff.isChecked());
        }
    }

    @Test
    public void renameShowsAndSavesTheNewName() {
        grantAll();
        startList(new StandInLight("BS-RGB-3501", STRIP));
        item(0).findViewById(R.id.DevBianji).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText name = dialog.findViewById(R.id.changeName);
        assertEquals("LED strip", name.getText().toString());
        name.setText("Desk");
        dialog.findViewById(R.id.updata).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertEquals("Desk", text(0, R.id.DevName));
        assertEquals("Desk", saved(STRIP).getDevUserNmae());
    }

    @Test
    public void longPressDeleteRemovesAndDisconnectsTheLight() {
        grantAll();
        startList(new StandInLight("BS-RGB-3501", STRIP));
        connect(0);
        View item = item(0);
        long t = SystemClock.uptimeMillis();
        grid().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, item.getLeft() + 20, item.getTop() + 20, 0));
        idleFor(1000);
        grid().dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, item.getLeft() + 20, item.getTop() + 20, 0));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(R.id.updata).performClick();
        idle();
        assertEquals(0, grid().getCount());
        List<android.bluetooth.BluetoothGatt> gatts = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(STRIP)).getBluetoothGatts();
        assertTrue(shadowOf(gatts.get(gatts.size() - 1)).isClosed());
        idleFor(10000);
        assertEquals(1, grid().getCount());
        assertFalse("deleted light reconnected on the next scan", application().userDeviceList.get(0).isConnect());
    }

    @Test
    public void openConnectedLightWithThePagesOfItsTypeAndToastWhenNotConnected() {
        grantAll();
        shadowOf(app).denyPermissions(RECORD_AUDIO);   // no microphone: the mic page binds no service
        startList(new StandInLight("BS-RGB-3501", STRIP), new StandInLight("BS-RGB-5008", BULB));
        grid().performItemClick(item(at(BULB)), at(BULB), 0);
        assertEquals("Connect this light first", ShadowToast.getTextOfLatestToast());
        assertNull(started(list, MainActivity.class));
        connect(0);
        connect(1);
        assertEquals(Set.of("color1", "mode1", "music1", "mic1", "timer1"), pages(STRIP));
        assertEquals(Set.of("color", "mode", "music", "mic", "timer"), pages(BULB));
    }

    @Test
    public void savedLightsSurviveARestartAndReconnect() {
        grantAll();
        StandInLight strip = new StandInLight("BS-RGB-3501", STRIP), bulb = new StandInLight("BS-RGB-5008", BULB);
        startList(strip, bulb);
        connect(at(STRIP));
        DeviceItem item = application().userDeviceList.get(at(STRIP));
        item.setDevUserNmae("Desk");
        item.setOnOff(false);
        item.setKaiData(new TimeData(true, 0x15, 7, 30));
        item.setGuanData(new TimeData(false, 0x6a, 22, 45));
        DiyItem diy = new DiyItem();
        diy.setDiyName("Sunset");
        diy.setDiyMode(2);
        diy.setSeep(80);
        diy.setColors(new ArrayList<>(Arrays.asList(0xffff0000, 0xff00ff00)));
        item.getDiyList().add(diy);
        application().litePalDevChange(item);
        application().userDeviceList.get(at(BULB)).setDevUserNmae("Lamp");
        application().litePalDevChange(application().userDeviceList.get(at(BULB)));

        application().userDeviceList.clear();   // the app's process ends: list and links are gone
        application().bluetoothClient.disconnect(STRIP);
        idle();
        startList(strip, bulb);
        DeviceItem back = application().userDeviceList.get(at(STRIP));
        assertEquals("Desk", text(at(STRIP), R.id.DevName));
        Switch onOff = item(at(STRIP)).findViewById(R.id.btn_onoff);
        assertFalse(onOff.isChecked());
        onOff.performClick();   // only a relinked light takes the frame
        idle();
        assertArrayEquals(bytes(TYPE2_ON), strip.lastFrame());
        assertEquals("true 21 7 30 false 106 22 45", timers(back));
        DiyItem diyBack = back.getDiyList().get(0);
        assertEquals("Sunset 2 80 [-65536, -16711936]", diyBack.getDiyName() + " " + diyBack.getDiyMode() + " " + diyBack.getSeep() + " " + diyBack.getColors());
        assertEquals("Lamp", text(at(BULB), R.id.DevName));
        assertFalse(application().userDeviceList.get(at(BULB)).isConnect());
    }

    private static String timers(DeviceItem d) {
        TimeData k = d.getKaiData(), g = d.getGuanData();
        return k.isOnOff() + " " + k.getWeek() + " " + k.getHour() + " " + k.getMinute() + " "
                + g.isOnOff() + " " + g.getWeek() + " " + g.getHour() + " " + g.getMinute();
    }

    /** Taps the connected light with this mac and names the pages MainActivity shows for it. */
    private Set<String> pages(String mac) {
        grid().performItemClick(item(at(mac)), at(mac), 0);
        FragmentActivity main = follow(list, MainActivity.class);
        Set<String> names = new TreeSet<>();
        for (Fragment page : main.getSupportFragmentManager().getFragments()) names.add(page.getClass().getSimpleName());
        main.finish();
        return names;
    }

    /** The next activity of this class that from started, or null. */
    private static Intent started(Activity from, Class<?> type) {
        idle();
        for (Intent next; (next = shadowOf(from).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) return next;
        }
        return null;
    }

    private int at(String mac) {
        for (int i = 0; i < application().userDeviceList.size(); i++) {
            if (application().userDeviceList.get(i).getDeviceMac().equals(mac)) return i;
        }
        throw new AssertionError(mac + " not listed");
    }

    private String text(int i, int id) {
        return ((TextView) item(i).findViewById(id)).getText().toString();
    }

    private int icon(int i) {
        return shadowOf(((ImageView) item(i).findViewById(R.id.DevIocImg)).getDrawable()).getCreatedFromResId();
    }

    private DeviceItem saved(String mac) {
        List<DeviceItem> all = new Gson().fromJson(app.getSharedPreferences("DEV_LIST", 0).getString("LIST_DATA", "[]"),
                new TypeToken<List<DeviceItem>>() {}.getType());
        for (DeviceItem d : all) if (d.getDeviceMac().equals(mac)) return d;
        return null;
    }
}
