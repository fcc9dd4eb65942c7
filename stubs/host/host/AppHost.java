/*
 * The app's host here (stand-in for an Android device): Robolectric plays Android. It starts the
 * backend stand-in, does the host's part (grants the runtime permissions, turns Bluetooth on, gives a GPS fix,
 * binds Paho's MqttService), creates the Application from the manifest, opens the launcher
 * activity and follows the activities it starts, then prints each screen's visible texts and
 * saves a PNG of it under target/screens. Run by the README's start command; -Dhost.phone=N starts
 * it with a session kept for that phone.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.eclipse.paho.android.service.MqttService;

import butterknife.internal.DebouncingOnClickListener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import com.jalberia.ailv.Session;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppHost {
    private static ServiceController<MqttService> mqtt;

    /** What Android and the device give the app before it starts. */
    public static Application prepare() throws IOException {
        StandInServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // a new process: LocalBroadcastManager keeps an earlier test's receivers in a static
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        // ButterKnife turns clicks back on from a runnable posted after each click; Robolectric drops
        // it when a test ends, and the flag is static
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        BluetoothAdapter.getDefaultAdapter().enable();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo()); // sounds play
        // the device's GPS fix: near the cars of the backend stand-in
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(Double.parseDouble(System.getProperty("host.lat", "30.2800")));
        here.setLongitude(Double.parseDouble(System.getProperty("host.lng", "120.1620")));
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(here);
        if (mqtt != null) {
            // an earlier test's MQTT service: its connections would reconnect into this test
            mqtt.destroy();
        }
        mqtt = Robolectric.buildService(MqttService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MqttService.class),
                mqtt.get().onBind(new Intent(app, MqttService.class)));
        return app;
    }

    /** Runs the main looper until the app is idle for a while (answers come from other threads). */
    public static void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** A finger's tap at the centre of the view: the window hands it to whatever is on top there. */
    public static void tap(View view) throws InterruptedException {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        settle(300);
    }

    @Test
    public void start() throws Exception {
        Application app = prepare();
        if (System.getProperty("host.phone") != null) {
            // a session kept from an earlier sign-in of this phone
            Session.signIn(System.getProperty("host.phone"));
        }
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        for (int screen = 0; intent != null && screen < 5; screen++) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(type, intent).setup().visible().get();
            settle(Long.getLong("host.settle", 3000L));
            show(activity);
            intent = shadowOf(activity).getNextStartedActivity();
        }
    }

    private static void show(Activity activity) throws IOException {
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getSimpleName());
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("screens.dir", "target/screens"), activity.getClass().getSimpleName() + ".png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + png.getAbsolutePath());
    }

    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
