/*
 * Runs two clients of one Vehicle side by side: the Yadea service from RkBluetoothClient, and an
 * Rk4102ApiServiceImpl built directly over its own RequestQueue and Rk410Ble. Both get the same
 * auth code creator in setUp. Requests go through run, which pumps the main looper until the
 * observable completes or errors; await narrows that to the first value, and result to a
 * ConfigResult code. Tests then compare replies, and Vehicle fields such as locked, faults,
 * remoteKeys and numbered parameter slots, with the bytes written or expected.
 */
package com.garvatec.ble.toolbox.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.os.Looper;
import android.provider.Settings;
import android.util.Base64;

import com.garvatec.ble.AuthCodeCreator;
import com.garvatec.ble.HexUtil;
import com.garvatec.ble.RequestQueue;
import com.garvatec.ble.toolbox.RkBluetoothClient;
import com.garvatec.ble.toolbox.protocol.custom.YadeaApiService;
import com.garvatec.ble.toolbox.protocol.model.BatteryParameter;
import com.garvatec.ble.toolbox.protocol.model.CallAndMsgParameter;
import com.garvatec.ble.toolbox.protocol.model.ConfigResult;
import com.garvatec.ble.toolbox.protocol.model.ElectricMachineParameter;
import com.garvatec.ble.toolbox.protocol.model.FirmwareVersion;
import com.garvatec.ble.toolbox.protocol.model.GearParameter;
import com.garvatec.ble.toolbox.protocol.model.MotorControllerParameter;
import com.garvatec.ble.toolbox.protocol.model.RK4102ECUParameter;
import com.garvatec.ble.toolbox.protocol.model.RemoteController;
import com.garvatec.ble.toolbox.protocol.model.SpeedParameter;
import com.garvatec.ble.toolbox.protocol.model.TurboParameter;
import com.garvatec.ble.toolbox.protocol.model.UpgradeEndPackage;
import com.garvatec.ble.toolbox.protocol.model.UpgradeFirmware;
import com.garvatec.ble.toolbox.protocol.model.UpgradeFirmwareCheck;
import com.garvatec.ble.toolbox.protocol.model.UpgradeStartPackage;
import com.garvatec.ble.toolbox.protocol.model.VehicleStatus;
import com.garvatec.ble.toolbox.protocol.model.YadeaCustParameter;
import com.garvatec.ble.toolbox.protocol.model.YadeaFault;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.upgrade.utils.CRC16;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.MessageDigest;

import rx.Observable;
import rx.observers.TestSubscriber;
import vehicle.Vehicle;

/**
 * The Yadea service of RkBluetoothClient (on a 4102 service over the client's queue and Rk410Ble)
 * against the vehicle stand-in, and the 4102 operations Yadea does not pass on.
 */
@RunWith(RobolectricTestRunner.class)
public class Rk4102ApiServiceTest {
    static final String MAC = "AA:BB:CC:DD:EE:02";
    /**
     * Eight bytes; the refused-auth test swaps in a one-byte code that no longer matches them.
     */
    static final byte[] KEY = {1, 2, 3, 4, 5, 6, 7, 8};

    Vehicle vehicle;
    Rk4102ApiService rk4102;
    YadeaApiService yadea;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        vehicle = new Vehicle(MAC, KEY).attach();
        // One creator is shared by both services, so they answer with the same KEY.
        AuthCodeCreator authCodeCreator = deliverer -> deliverer.postAuthCode(Base64.encodeToString(KEY, Base64.NO_WRAP), 0, null);
        yadea = RkBluetoothClient.create(app).getYadeaApiService();
        yadea.setAuthCodeCreator(authCodeCreator);
        // the 4102 service as RkBluetoothClient builds it under the Yadea service
        RequestQueue queue = new RequestQueue(new Rk410Ble(app));
        queue.start();
        // This service has its own queue and Rk410Ble, separate from those under yadea.
        rk4102 = new Rk4102ApiServiceImpl(queue);
        rk4102.setAuthCodeCreator(authCodeCreator);
    }

    @After
    public void tearDown() {
        vehicle.shutdown();
    }

    /** Runs the main looper (BasicBle observes the scan there) until the observable ends. */
    static <T> TestSubscriber<T> run(Observable<T> observable) throws InterruptedException {
        TestSubscriber<T> subscriber = new TestSubscriber<>();
        observable.subscribe(subscriber);
        // 30 s deadline; the 5 ms sleep gives work on other threads time between looper idles.
        long end = System.currentTimeMillis() + 30000;
        while (subscriber.getCompletions() == 0 && subscriber.getOnErrorEvents().isEmpty()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("no answer");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        return subscriber;
    }

    /**
     * Fails the test on any error and returns the first onNext value. An observable that completes
     * without emitting makes get(0) throw IndexOutOfBoundsException.
     */
    static <T> T await(Observable<T> observable) throws InterruptedException {
        TestSubscriber<T> subscriber = run(observable);
        subscriber.assertNoErrors();
        return subscriber.getOnNextEvents().get(0);
    }

    /**
     * Shortcut for writes whose reply is a ConfigResult; returns its result code, which the tests
     * expect to be 0 on success.
     */
    static int result(Observable<ConfigResult> observable) throws InterruptedException {
        return await(observable).getResult();
    }

    // Yadea

    @Test
    public void keyFunctionsChangeTheVehicle() throws Exception {
        // Each command is also checked on the Vehicle: powerOn and powerOff toggle powered, find
        // raises finds to 1, and lock sets locked back to true.
        assertTrue(await(yadea.unlock(MAC)).isSuccess());
        assertFalse(vehicle.locked);
        assertTrue(await(yadea.powerOn(MAC)).isSuccess());
        assertTrue(vehicle.powered);
        assertTrue(await(yadea.powerOff(MAC)).isSuccess());
        assertFalse(vehicle.powered);
        assertTrue(await(yadea.find(MAC)).isSuccess());
        assertEquals(1, vehicle.finds);
        assertEquals(1, await(yadea.lock(MAC)).locked);
        assertTrue(vehicle.locked);
    }

    @Test
    public void vehicleStatusIsTheVehicles() throws Exception {
        // 57 is set first, so the percentage in the reply is known to come from the Vehicle.
        vehicle.battery = 57;
        VehicleStatus status = await(yadea.getVehicleStatus(MAC));
        assertEquals(57, status.getPercentageOfCharge());
        assertEquals(vehicle.totalMileage, status.getTotalMileage());
    }

    @Test
    public void faultsAreMappedToYadeaFault() throws Exception {
        // status 1; byte 1 bit 1 hall; byte 3 bit 3 short-circuited high beam
        vehicle.faults = new byte[]{1, 0x02, 0, 0x08, 0, 0, 0, 0};
        // Byte 0 becomes status directly. The two set bits surface as electric and beam, while
        // controller, with no bit set in this data, stays 0.
        YadeaFault fault = await(yadea.getFault(MAC));
        assertEquals(1, fault.getStatus());
        assertEquals(1, fault.getElectric());
        assertEquals(1, fault.getBeam());
        assertEquals(0, fault.getController());
    }

    @Test
    public void syncRemoteControllerStoresTheKey() throws Exception {
        RemoteController key = new RemoteController();
        key.setIndex(2);
        key.setMacAddress("11:22:33:44:55:66");
        // Index 2 selects the Vehicle's remoteKeys slot, and the colon-separated address is stored
        // there as its six raw bytes.
        assertEquals(0, result(yadea.syncRemoteController(MAC, key)));
        assertArrayEquals(new byte[]{0x11, 0x22, 0x33, 0x44, 0x55, 0x66}, vehicle.remoteKeys.get(2));
    }

    @Test
    public void custParameterPacksTheTimesAndUnpacksThem() throws Exception {
        YadeaCustParameter parameter = new YadeaCustParameter();
        parameter.setThreeColorLampSupport("1f");
        parameter.setDelayCloseLight(3);
        parameter.setGearsType(2);
        parameter.setTimingStartTime("08:30");
        parameter.setTimingEndTime("17:45");
        assertEquals(0, result(yadea.setCustParameter(MAC, parameter)));
        // Slot 23 holds the packed form. Lamp support "1f" is byte 6 as 0x1f, delayCloseLight 3 is
        // byte 7, 08:30 fills bytes 8 and 9 as 8 and 30, and 17:45 fills bytes 10 and 11 as 17 and
        // 45.
        assertArrayEquals(new byte[]{0, 2, 2, 1, 0, 0, 0x1f, 3, 8, 30, 17, 45, 2}, vehicle.parameters.get(23));

        // Reading unpacks the time bytes into zero-padded HH:mm strings and the lamp byte into the
        // hex string "1f".
        YadeaCustParameter read = await(yadea.getCustParameter(MAC));
        assertEquals("08:30", read.getTimingStartTime());
        assertEquals("17:45", read.getTimingEndTime());
        assertEquals("1f", read.getThreeColorLampSupport());
    }

    @Test
    public void ecuParameterIsWrittenAndReadBack() throws Exception {
        // The seven bytes are turned into an RK4102ECUParameter and back. The test passes only if
        // the write stores them unchanged in slot 22 and the read encodes to the same bytes.
        byte[] bytes = {2, 1, 0, 1, 3, 0, 60};
        assertEquals(0, result(yadea.setECUParameter(MAC, RkFieldConverter.bytes2entity(new RK4102ECUParameter(), bytes))));
        assertArrayEquals(bytes, vehicle.parameters.get(22));
        assertArrayEquals(bytes, RkFieldConverter.entity2bytes(await(yadea.getECUParameter(MAC))));
    }

    @Test
    public void callAndMessageParameterIsWritten() throws Exception {
        CallAndMsgParameter parameter = new CallAndMsgParameter();
        parameter.setCallPrompt(0);
        parameter.setMsgPrompt(1);
        assertEquals(0, result(yadea.setCallAndMsgParameter(MAC, parameter)));
        // msgPrompt 1 with callPrompt 0 yields the single byte 2, so msgPrompt sits at bit 1.
        assertArrayEquals(new byte[]{2}, vehicle.parameters.get(24));
    }

    // the other 4102 operations

    @Test
    public void openBoxOpensIt() throws Exception {
        assertTrue(await(rk4102.openBox(MAC)).isSuccess());
        assertTrue(vehicle.boxOpen);
    }

    @Test
    public void firmwareVersionIsTheVehicles() throws Exception {
        FirmwareVersion version = await(rk4102.getFirmwareVersion(MAC, 0));
        assertEquals("0102.03", version.getSoftVersionCode());
        assertEquals("V100", version.getFirmVersionCode());
    }

    @Test
    public void remoteControllerIsReadByIndex() throws Exception {
        // Six bytes put straight into slot 1 are read back as a hex address string. Case is
        // normalised before comparing, so either case passes.
        vehicle.remoteKeys.put(1, new byte[]{(byte) 0xA1, (byte) 0xA2, (byte) 0xA3, (byte) 0xA4, (byte) 0xA5, (byte) 0xA6});
        RemoteController key = await(rk4102.getRemoteControllers(MAC, 1));
        assertEquals(1, key.getIndex());
        assertEquals("a1a2a3a4a5a6", key.getMacAddress().toLowerCase());
    }

    @Test
    public void remainderRangeAndGatewaySwitches() throws Exception {
        assertEquals(0, result(rk4102.setRemainderRange(MAC, false)));
        assertEquals(0, await(rk4102.getRemainderRangeStatus(MAC)).getStatus());
        assertEquals(0, result(rk4102.setGatewayStatus(MAC, true)));
        assertArrayEquals(new byte[]{1}, vehicle.parameters.get(21));
    }

    @Test
    public void parametersAreReadAndWritten() throws Exception {
        // Reads are checked against the Vehicle's initial slot contents: slots 3, 2, 18, 19, 14
        // and 20 for battery, electric machine, motor controller, speed, gear and turbo.
        assertArrayEquals(vehicle.parameters.get(3), RkFieldConverter.entity2bytes(await(rk4102.getBatteryParameter(MAC))));
        assertArrayEquals(vehicle.parameters.get(2), RkFieldConverter.entity2bytes(await(rk4102.getElectricMachineParameter(MAC))));
        assertArrayEquals(vehicle.parameters.get(18), RkFieldConverter.entity2bytes(await(rk4102.getMotorControllerParameter(MAC))));
        assertArrayEquals(vehicle.parameters.get(19), RkFieldConverter.entity2bytes(await(rk4102.getSpeedParameter(MAC))));
        assertArrayEquals(vehicle.parameters.get(14), RkFieldConverter.entity2bytes(await(rk4102.getGearParameter(MAC))));
        assertArrayEquals(vehicle.parameters.get(20), RkFieldConverter.entity2bytes(await(rk4102.getTurboParameter(MAC))));

        byte[] battery = {36, 10, 15, 4, 2, 1, 50, 0, 0x01, 0x2C, 0x01, 0x68, 0x01, (byte) 0x90};
        assertEquals(0, result(rk4102.setBatteryParameter(MAC, RkFieldConverter.bytes2entity(new BatteryParameter(), battery))));
        byte[] machine = {36, 20, 10, 0, 1, 2, 3, 4, 5};
        assertEquals(0, result(rk4102.setElectricMachineParameter(MAC, RkFieldConverter.bytes2entity(new ElectricMachineParameter(), machine))));
        byte[] motor = {0, 1};
        assertEquals(0, result(rk4102.setMotorControllerParameter(MAC, RkFieldConverter.bytes2entity(new MotorControllerParameter(), motor))));
        byte[] speed = {30, 5, 5, 8};
        assertEquals(0, result(rk4102.setSpeedParameter(MAC, RkFieldConverter.bytes2entity(new SpeedParameter(), speed))));
        byte[] gear = {2, 50, 50, 4, 4, 70, 70, 5, 5, 90, 90, 6, 6};
        assertEquals(0, result(rk4102.setGearParameter(MAC, RkFieldConverter.bytes2entity(new GearParameter(), gear))));
        byte[] turbo = {0, 20, 5};
        assertEquals(0, result(rk4102.setTurboParameter(MAC, RkFieldConverter.bytes2entity(new TurboParameter(), turbo))));
        // Each written array must appear unchanged in its slot. This also shows that every entity
        // re-encodes to the bytes it was built from.
        assertArrayEquals(new byte[][]{battery, machine, motor, speed, gear, turbo}, new byte[][]{vehicle.parameters.get(3),
                vehicle.parameters.get(2), vehicle.parameters.get(18), vehicle.parameters.get(19), vehicle.parameters.get(14),
                vehicle.parameters.get(20)});
    }

    @Test
    public void upgradeFramesReachTheVehicle() throws Exception {
        // Two payload bytes followed by their CRC16, low byte first, the same trailer layout the
        // firmware files in UeUpgradeManagerTest use.
        byte[] image = {9, 8, 0, 0};
        short crc = CRC16.GetCrc16(new byte[]{9, 8});
        image[2] = (byte) crc;
        image[3] = (byte) (crc >> 8);
        UpgradeFirmware firmware = new UpgradeFirmware();
        firmware.setFileLength(image.length);
        // Upgrade replies signal acceptance with 1, unlike the 0 of the config results.
        assertEquals(1, await(rk4102.requestUpgrade(MAC, firmware)).getResult());
        UpgradeStartPackage start = new UpgradeStartPackage();
        start.setCurPackageSize(image.length);
        assertEquals(1, await(rk4102.startPackage(MAC, start)).getResult());
        // transmitFrameData only has to finish without error; endPackage then carries the CRC16 of
        // all four image bytes.
        run(rk4102.transmitFrameData(MAC, image)).assertNoErrors();
        UpgradeEndPackage end = new UpgradeEndPackage();
        end.setPackageCRC(CRC16.GetCrc16(image));
        assertEquals(1, await(rk4102.endPackage(MAC, end)).getResult());
        UpgradeFirmwareCheck check = new UpgradeFirmwareCheck();
        // The MD5 of the whole image is sent as hex for the final check.
        check.setMd5(HexUtil.bytesToHex(MessageDigest.getInstance("MD5").digest(image)));
        assertEquals(1, await(rk4102.checkUpgradeFileMD5(MAC, check)).getResult());
    }

    @Test
    public void refusedAuthCodeEndsTheRequestWithBleRequestError() throws Exception {
        // A one-byte code that differs from KEY. The lock request is expected to end with
        // BleRequestError rather than complete or run into run's timeout.
        rk4102.setAuthCodeCreator(deliverer -> deliverer.postAuthCode(Base64.encodeToString(new byte[]{9}, Base64.NO_WRAP), 0, null));
        TestSubscriber<?> subscriber = run(rk4102.lock(MAC));
        assertTrue(subscriber.getOnErrorEvents().get(0) instanceof BleRequestError);
    }
}
