package com.fenvara.homepluslight;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;

import standin.StandInLight;

public class DevicesTest extends AppTest {
    @Test
    public void connectThenDisconnectFromTheListIcon() {
        grantAll();
        startList(new StandInLight("BS-RGB-3501", "C4:BE:84:00:35:01"));
        connect(0);
        assertTrue(application().userDeviceList.get(0).isConnect());
        assertTrue(application().userDeviceList.get(0).isReconnect());
        assertEquals(R.mipmap.con1, shadowOf(((ImageView) item(0).findViewById(R.id.DevConImg)).getDrawable()).getCreatedFromResId());
        item(0).findViewById(R.id.DevConImgLay).performClick();
        idle();
        assertFalse(application().userDeviceList.get(0).isConnect());
        assertFalse(application().userDeviceList.get(0).isReconnect());
        assertEquals(R.mipmap.con2, shadowOf(((ImageView) item(0).findViewById(R.id.DevConImg)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void openConnectedLight() {
        Activity main = openLight(new StandInLight("BS-RGB-3501", "C4:BE:84:00:35:01"));
        assertEquals("Colour", ((TextView) main.findViewById(R.id.devmode)).getText().toString());
    }
}
