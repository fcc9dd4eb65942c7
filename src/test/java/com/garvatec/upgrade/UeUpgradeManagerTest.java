/*
 * Runs complete firmware upgrades through UeUpgradeManager against a Vehicle. setUp resets the
 * manager's default instance and subscribes to its upgrade observable, recording every progress
 * value, the message of any state-1 result or error, and completion. Each test starts an upgrade
 * with a temporary file and pumps the main looper until completion or failure. It then checks
 * progress ordering, the Vehicle's restarts and soft version, or that a cancelled upgrade of the
 * same file can be started again and succeed.
 */
package com.garvatec.upgrade;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.os.Looper;
import android.util.Base64;

import com.garvatec.ble.toolbox.RkBluetoothClient;
import com.garvatec.ble.toolbox.protocol.Rk410ApiService;
import com.garvatec.upgrade.model.UpgradeUe;
import com.garvatec.upgrade.utils.CRC16;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import vehicle.Vehicle;

/**
 * UeUpgradeManager sending a firmware file of a few 16 KB packages through the 410 service to the
 * vehicle stand-in, which checks every package's CRC16 and the whole file's MD5.
 */
@RunWith(RobolectricTestRunner.class)
public class UeUpgradeManagerTest {
    static final String MAC = "AA:BB:CC:DD:EE:20";
    static final byte[] KEY = "410-vehicle-key!".getBytes();

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    Vehicle vehicle;
    Rk410ApiService service;
    final List<Double> progress = new CopyOnWriteArrayList<>();
    /**
     * Holds the latest failure text; null means none so far, so tests can wait on it alongside
     * completed.
     */
    final AtomicReference<String> failure = new AtomicReference<>();
    final AtomicBoolean completed = new AtomicBoolean();

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        vehicle = new Vehicle(MAC, KEY).attach();
        service = RkBluetoothClient.create(app).getRk410ApiService();
        service.setAuthCodeCreator(deliverer -> deliverer.postAuthCode(Base64.encodeToString(KEY, Base64.NO_WRAP), 0, null));
        UeUpgradeManager.defaultInstance = null; // the manager is a singleton: one per test
        // A state of 1 counts as failure and its message is kept; progress is recorded from every
        // result, that one included.
        UeUpgradeManager.getDefault().subscribeUpgradeObservable().subscribe(result -> {
            progress.add(result.getProgress());
            if (result.getState() == 1) failure.set(result.getMessage());
        }, e -> failure.set(e.toString()), () -> completed.set(true));
    }

    @After
    public void tearDown() {
        vehicle.shutdown();
    }

    /** A firmware image of 2.5 packages that ends with its own CRC16 (low byte first). */
    File firmware(boolean corrupt) throws Exception {
        // PACKAGE_SIZE * 5 / 2 bytes: two full packages and a half one.
        byte[] image = new byte[UeUpgradeManager.PACKAGE_SIZE * 5 / 2];
        // Seed 7 gives the same bytes on every run.
        new Random(7).nextBytes(image);
        // The CRC16 covers everything but the last two bytes, which then receive it low byte
        // first.
        short crc = CRC16.GetCrc16(java.util.Arrays.copyOf(image, image.length - 2));
        image[image.length - 2] = (byte) crc;
        image[image.length - 1] = (byte) (crc >> 8);
        // Flipping one bit at offset 1000 after the CRC was computed leaves the file's trailing
        // CRC16 and its MD5 out of step with the content.
        if (corrupt) image[1000] ^= 0x10;
        File file = folder.newFile();
        Files.write(file.toPath(), image);
        return file;
    }

    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    @Test
    public void theFirmwareIsSentPackageByPackageWithRisingProgressThenTheEcuRestarts() throws Exception {
        // 102030 is the version passed in; afterwards the Vehicle's softVersion reads 10, 20, 30,
        // 0xFF.
        UeUpgradeManager.getDefault().startUeUpgrade(service, new UpgradeUe(MAC, 102030, firmware(false)));

        idleUntil(() -> completed.get() || failure.get() != null);
        assertNull(failure.get());
        // More than one progress value, each strictly above the one before, shows progress was
        // reported in several rising steps.
        assertTrue(progress.toString(), progress.size() > 1);
        for (int i = 1; i < progress.size(); i++) {
            assertTrue(progress.toString(), progress.get(i) > progress.get(i - 1));
        }
        assertEquals(1, vehicle.restarts);
        assertArrayEquals(new byte[]{10, 20, 30, (byte) 0xFF}, vehicle.softVersion);
    }

    @Test
    public void aFileTheVehicleFindsCorruptEndsInFailure() throws Exception {
        UeUpgradeManager.getDefault().startUeUpgrade(service, new UpgradeUe(MAC, 102030, firmware(true)));

        idleUntil(() -> completed.get() || failure.get() != null);
        // The exact failure message for a corrupt file is compared, and no restart follows.
        assertEquals("\u9a8c\u8bc1MD5\u65f6\u7ec8\u7aef\u4e0d\u5141\u8bb8\u5347\u7ea7", failure.get());
        assertEquals(0, vehicle.restarts);
    }

    @Test
    public void cancelUeUpgradeStopsSendingFramesAndTheSameFirmwareCanBeStartedAgain() throws Exception {
        File file = firmware(false);
        UeUpgradeManager.getDefault().startUeUpgrade(service, new UpgradeUe(MAC, 102030, file));
        // Waits for at least two progress values, so the upgrade is mid-transfer when it is
        // cancelled.
        idleUntil(() -> progress.size() > 1);

        UeUpgradeManager.getDefault().cancelUeUpgrade();
        // The first 200 ms let any frame already in flight land; the package count taken then must
        // not grow over the next 300 ms.
        Thread.sleep(200);
        int received = vehicle.upgradePackage.size();
        Thread.sleep(300);

        assertEquals(received, vehicle.upgradePackage.size());
        assertFalse(completed.get());
        assertEquals(0, vehicle.restarts);

        // Reusing file shows that after a cancel the manager can start the same firmware again and
        // finish with one restart.
        UeUpgradeManager.getDefault().startUeUpgrade(service, new UpgradeUe(MAC, 102030, file));
        idleUntil(() -> completed.get() || failure.get() != null);
        assertNull(failure.get());
        assertEquals(1, vehicle.restarts);
    }
}
