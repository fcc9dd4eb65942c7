/*
 * Robolectric tests that drive Rk4103ApiService through RkBluetoothClient against a Vehicle
 * attached under MAC with KEY. setUp grants location permissions, enables the shadowed Bluetooth
 * adapter, attaches a new vehicle, supplies the auth code through setAuthCodeCreator and records
 * every AuthResult. Each test runs service calls through await and checks both the returned model
 * and the vehicle's fields. tearDown shuts the vehicle down, so each test starts with a new one.
 */
package com.garvatec.ble.toolbox;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.os.Looper;
import android.util.Base64;

import com.garvatec.ble.AuthFailureError;
import com.garvatec.ble.HexUtil;
import com.garvatec.ble.toolbox.protocol.Rk4103ApiService;
import com.garvatec.ble.toolbox.protocol.model.AuthResult;
import com.garvatec.ble.toolbox.protocol.model.ConfigResult;
import com.garvatec.ble.toolbox.protocol.model.FirmwareVersion;
import com.garvatec.ble.toolbox.protocol.model.GpsParameter;
import com.garvatec.ble.toolbox.protocol.model.RemoteControlResult;
import com.garvatec.ble.toolbox.protocol.model.RemoteController;
import com.garvatec.ble.toolbox.protocol.model.SpeedParameter;
import com.garvatec.ble.toolbox.protocol.model.VehicleStatus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import rx.Observable;
import vehicle.Vehicle;

/**
 * The 4103 service the app uses, RkBluetoothClient.create(context).getRk4103ApiService(), over the
 * real RxAndroidBle against the vehicle stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class Rk4103ApiServiceTest {
    /**
     * The address the vehicle is attached under and that every call targets.
     */
    static final String MAC = "AA:BB:CC:DD:EE:01";
    /**
     * The key the vehicle is given; authCode is its Base64 form, so authentication succeeds by
     * default.
     */
    static final byte[] KEY = "4103-vehicle-key".getBytes();

    Vehicle vehicle;
    Rk4103ApiService service;
    /**
     * A field rather than a constant because the creator lambda reads it each time it is asked, so
     * a test can change it before its first call.
     */
    String authCode = Base64.encodeToString(KEY, Base64.NO_WRAP);
    /**
     * Copy-on-write because results may be published from client threads while the test reads
     * them.
     */
    final List<AuthResult> authResults = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // Location permissions are granted before the client is created, as Android requires them
        // for BLE scans.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // attach returns the vehicle itself, which is kept for assertions on its state.
        vehicle = new Vehicle(MAC, KEY).attach();
        RkBluetoothClient client = RkBluetoothClient.create(app);
        service = client.getRk4103ApiService();
        // Answers every auth-code request by posting the current authCode, with the other two
        // arguments fixed at 0 and null.
        service.setAuthCodeCreator(deliverer -> deliverer.postAuthCode(authCode, 0, null));
        // Every AuthResult the client emits is appended, so tests can count how many auths
        // happened.
        client.observeAuthResult().subscribe(authResults::add);
    }

    @After
    public void tearDown() {
        vehicle.shutdown();
    }

    /** Subscribes on the test thread and idles the main looper (BasicBle scans on it) until the end. */
    static <T> T await(Observable<T> observable) {
        // Atomic references let the subscriber lambdas write results that the polling loop reads
        // on the test thread.
        AtomicReference<T> value = new AtomicReference<>();
        AtomicReference<Throwable> error = new AtomicReference<>();
        AtomicReference<Boolean> done = new AtomicReference<>(false);
        // onNext keeps only the latest value; an error or completion ends the wait.
        observable.subscribe(value::set, e -> {
            error.set(e);
            done.set(true);
        }, () -> done.set(true));
        // A 15-second deadline makes a stuck call fail the test instead of hanging.
        long end = System.currentTimeMillis() + 15000;
        while (!done.get()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // Each pass runs whatever the main looper has queued, then sleeps 5 ms so other
            // threads can move on.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // The error becomes the AssertionError's cause, which is how the wrong-code test gets to
        // AuthFailureError.
        if (error.get() != null) throw new AssertionError(error.get());
        // A completion without a value returns null.
        return value.get();
    }

    @Test
    public void connectsWithTheAuthCodeAndPublishesASuccessfulAuthResult() {
        // Any request triggers connection and auth; status is only the call that starts them.
        await(service.getVehicleStatus(MAC));

        // Exactly one AuthResult: one connection authenticated once.
        assertEquals(1, authResults.size());
        assertTrue(authResults.get(0).isSuccess());
        assertEquals(MAC, authResults.get(0).getConnectedDeviceAddress());
        assertTrue(vehicle.authenticated);
    }

    @Test
    public void aWrongAuthCodeGivesAFailedAuthResultAndFailsTheRequest() {
        // The same length as KEY but different bytes, so the vehicle rejects it.
        authCode = Base64.encodeToString("another-key-0000".getBytes(), Base64.NO_WRAP);

        try {
            // If powerOn succeeds, the IllegalStateException below escapes the catch and fails the
            // test; only an AssertionError from await is expected.
            await(service.powerOn(MAC));
            throw new IllegalStateException("powered on with a wrong auth code");
        } catch (AssertionError expected) {
            // await wrapped the Observable's error, so its cause is the AuthFailureError.
            assertTrue(expected.getCause() instanceof AuthFailureError);
        }
        // Auth failed before any command was sent, so the vehicle stays off.
        assertFalse(authResults.get(0).isSuccess());
        assertFalse(vehicle.powered);
    }

    @Test
    public void powerOnAndPowerOffSwitchTheVehicle() {
        RemoteControlResult on = await(service.powerOn(MAC));
        assertTrue(on.isSuccess());
        assertTrue(vehicle.powered);

        RemoteControlResult off = await(service.powerOff(MAC));
        assertTrue(off.isSuccess());
        assertFalse(vehicle.powered);
        // The power-off reply carries the vehicle's battery level.
        assertEquals(vehicle.battery, off.battery);
    }

    @Test
    public void getVehicleStatusReturnsTheVehicleState() {
        // Set before the call so the reply has to show these values rather than defaults.
        vehicle.totalMileage = 5678;
        vehicle.battery = 61;

        VehicleStatus status = await(service.getVehicleStatus(MAC));

        assertEquals(5678, status.getTotalMileage());
        assertEquals(61, status.getPercentageOfCharge());
        assertEquals(0, status.getCarStatus());
    }

    @Test
    public void lockUnlockFindAndOpenBoxAreCarriedOutByTheVehicle() {
        // Each command is checked in its reply and on the vehicle; locked reads 0 after unlock and
        // 1 after lock.
        RemoteControlResult unlocked = await(service.unlock(MAC));
        assertTrue(unlocked.isSuccess());
        assertEquals(0, unlocked.locked);
        assertFalse(vehicle.locked);

        RemoteControlResult locked = await(service.lock(MAC));
        assertEquals(1, locked.locked);
        assertTrue(vehicle.locked);

        assertTrue(await(service.find(MAC)).isSuccess());
        // finds counts find commands, so one call gives 1.
        assertEquals(1, vehicle.finds);
        assertTrue(await(service.openBox(MAC)).isSuccess());
        assertTrue(vehicle.boxOpen);
    }

    @Test
    public void getFaultReturnsTheVehicleFaultBytes() {
        // The fault bytes come back unchanged.
        assertArrayEquals(vehicle.faults, await(service.getFault(MAC)).getFaultBytes());
    }

    @Test
    public void firmwareVersionAndUdidComeFromTheVehicle() {
        FirmwareVersion version = await(service.getFirmwareVersion(MAC, 0));
        // These strings are the service's formatting of the vehicle's version data.
        assertEquals("0102.03", version.getSoftVersionCode());
        assertEquals("V100", version.getFirmVersionCode());

        // The UDID comes back as HexUtil's hex of the vehicle's udid bytes.
        assertEquals(HexUtil.bytesToHex(vehicle.udid), await(service.getUeUDID(MAC, 1)).getUdid());
    }

    @Test
    public void aSyncedRemoteKeyIsReadBack() {
        RemoteController key = new RemoteController();
        key.setIndex(2);
        // The read-back expects 112233445566, so the round trip drops the colons.
        key.setMacAddress("11:22:33:44:55:66");

        // A sync result of 0 is expected before the key at index 2 is read back.
        assertEquals(0, await(service.syncRemoteController(MAC, key)).getResult());
        RemoteController read = await(service.getRemoteControllers(MAC, 2));

        assertEquals(2, read.getIndex());
        assertEquals("112233445566", read.getMacAddress());
    }

    @Test
    public void aWrittenParameterIsReadBackAndReadsAnswerTheVehicleValues() {
        SpeedParameter speed = new SpeedParameter();
        speed.setMaxSpeed(32);
        speed.setPushSpeed(5);

        ConfigResult written = await(service.setSpeedParameter(MAC, speed));
        assertEquals(19, written.getCode());
        assertEquals(0, written.getResult());
        assertEquals(32, await(service.getSpeedParameter(MAC)).getMaxSpeed());
        // Reads return the vehicle's stored values: the rated voltage equals the first element of
        // parameter entry 3.
        assertEquals(vehicle.parameters.get(3)[0], await(service.getBatteryParameter(MAC)).getRatedVoltage());
    }

    @Test
    public void remainderRangeSwitchIsReadBack() {
        // false is read back as status 0.
        await(service.setRemainderRange(MAC, false));

        assertEquals(0, await(service.getRemainderRangeStatus(MAC)).getStatus());
    }

    @Test
    public void clearToalMilesResetsTheVehicleMileage() {
        assertEquals(0, await(service.clearToalMiles(MAC)).getResult());

        assertEquals(0, vehicle.totalMileage);
    }

    @Test
    public void gatewayStatusIsReadBack() {
        // A 15-digit IMEI with enabled set to true, read back as status 1.
        await(service.setGatewayStatus(MAC, "863456789012345", true));

        GpsParameter gateway = await(service.getGatewayStatus(MAC));
        assertEquals(1, gateway.getStatus());
        // The IMEI comes back as 8 bytes, so its hex is padded with a leading 0 to 16 digits.
        assertEquals("0863456789012345", HexUtil.bytesToHex(gateway.getImei()));
    }
}
