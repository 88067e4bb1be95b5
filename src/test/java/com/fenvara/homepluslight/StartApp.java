package com.fenvara.homepluslight;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.fenvara.homepluslight.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import standin.StandInLight;

/**
 * The start example (not a test): does the host's part and no more. It starts the launcher activity
 * as Android would, with a stand-in light advertising, lets the app hand on by itself, prints what
 * the device list shows and saves a screenshot to target/start-screenshot.png.
 * Run: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        // Location mode is set to high accuracy before launch, as on a device with location turned
        // on.
        Settings.Secure.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        new StandInLight("BS-RGB-3501", "C4:BE:84:00:35:01").advertise();
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // setup runs create, start and resume; one second of looper time then lets the splash's
        // timed hand-off fire.
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        System.out.println("Started " + splash.getClass().getSimpleName());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent next = shadowOf(splash).getNextStartedActivity();
        // Skips started intents that carry no component, so next becomes the first one that names
        // an activity class.
        while (next != null && next.getComponent() == null) {
            next = shadowOf(splash).getNextStartedActivity();
        }
        // The class is loaded by the intent's name and built with that same intent, so it sees
        // whatever extras the splash put in.
        Activity list = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                .asSubclass(Activity.class), next).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        System.out.println("Splash handed on to " + list.getClass().getSimpleName());
        GridView grid = list.findViewById(R.id.DevGridView);
        for (int i = 0; i < grid.getCount(); i++) {
            // getView with no view to recycle inflates each row fresh, so rows can be read without
            // the grid being laid out.
            View item = grid.getAdapter().getView(i, null, grid);
            System.out.println("Light " + i + ": " + text(item, R.id.DevName) + " | " + text(item, R.id.BleName)
                    + " | " + text(item, R.id.DevCon));
        }
        View root = list.getWindow().getDecorView();
        // Measured and laid out at exactly 1080 by 1920, so the decor view has a phone-sized area
        // to draw into.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory.
        File file = new File("target/start-screenshot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }

    private static String text(View item, int id) {
        return ((TextView) item.findViewById(id)).getText().toString();
    }
}
