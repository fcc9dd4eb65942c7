/*
 * Exercises the 410 service that RkBluetoothClient hands out, end to end against a Vehicle
 * attached under MAC. Each test sends requests through the service, blocks on them with the
 * imported await, and checks both the decoded reply and the Vehicle's own fields. setUp attaches
 * the Vehicle and installs the auth code creator before any request is made. tearDown shuts the
 * Vehicle down, so the next test attaches a fresh one.
 */
package com.garvatec.ble.toolbox;

import static com.garvatec.ble.toolbox.Rk4103ApiServiceTest.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.util.Base64;

import com.garvatec.ble.toolbox.protocol.Rk410ApiService;
import com.garvatec.ble.toolbox.protocol.model.BatteryParameter;
import com.garvatec.ble.toolbox.protocol.model.ECUParameter;
import com.garvatec.ble.toolbox.protocol.model.ElectricMachineParameter;
import com.garvatec.ble.toolbox.protocol.model.FirmwareVersion;
import com.garvatec.ble.toolbox.protocol.model.GearParameter;
import com.garvatec.ble.toolbox.protocol.model.MotorControllerParameter;
import com.garvatec.ble.toolbox.protocol.model.RemoteControlResult;
import com.garvatec.ble.toolbox.protocol.model.RemoteController;
import com.garvatec.ble.toolbox.protocol.model.SpeedParameter;
import com.garvatec.ble.toolbox.protocol.model.TurboParameter;
import com.garvatec.ble.toolbox.protocol.model.VehicleStatus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import vehicle.Vehicle;

/**
 * The 410 service, RkBluetoothClient.create(context).getRk410ApiService(), over the real
 * RxAndroidBle against the vehicle stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class Rk410ApiServiceTest {
    /**
     * Address the Vehicle is attached under, and the address every request in this class is sent
     * to.
     */
    static final String MAC = "AA:BB:CC:DD:EE:10";
    /**
     * The same bytes go to the Vehicle constructor and, Base64-encoded, to the auth code creator,
     * so the codes the service posts are the Vehicle's own key.
     */
    static final byte[] KEY = "410-vehicle-key!".getBytes();

    Vehicle vehicle;
    Rk410ApiService service;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // Location permissions and an enabled default adapter are set through Robolectric shadows
        // before the client scans and connects.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // attach() yields the Vehicle whose fields (locked, finds, boxOpen, parameters, restarts)
        // the tests read after each command.
        vehicle = new Vehicle(MAC, KEY).attach();
        service = RkBluetoothClient.create(app).getRk410ApiService();
        // Every auth code request is answered with KEY as NO_WRAP Base64, which has no line breaks
        // or trailing newline; the 0 and null arguments are passed as they are.
        service.setAuthCodeCreator(deliverer -> deliverer.postAuthCode(Base64.encodeToString(KEY, Base64.NO_WRAP), 0, null));
    }

    @After
    public void tearDown() {
        vehicle.shutdown();
    }

    @Test
    public void lockUnlockFindAndOpenBoxAreCarriedOutByTheVehicle() {
        // The reply reports locked as 0 after unlock and, below, 1 after lock, so the field
        // follows the Vehicle's state after each command.
        RemoteControlResult unlocked = await(service.unlock(MAC));
        assertTrue(unlocked.isSuccess());
        assertEquals(0, unlocked.locked);
        assertFalse(vehicle.locked);

        assertEquals(1, await(service.lock(MAC)).locked);
        assertTrue(vehicle.locked);
        assertTrue(await(service.find(MAC)).isSuccess());
        // finds counts find commands; this test sends exactly one.
        assertEquals(1, vehicle.finds);
        assertTrue(await(service.openBox(MAC)).isSuccess());
        assertTrue(vehicle.boxOpen);
    }

    @Test
    public void statusFaultsAndFirmwareVersionComeFromTheVehicle() {
        // Set before the status read, so a mileage of 4321 can only have come from the Vehicle.
        vehicle.totalMileage = 4321;

        VehicleStatus status = await(service.getVehicleStatus(MAC));
        assertEquals(4321, status.getTotalMileage());
        assertEquals(vehicle.battery, status.getPercentageOfCharge());
        // No fault data is set here, so this expects voltageOverLow 1 from the Vehicle's unchanged
        // faults.
        assertEquals(1, await(service.getFault(MAC)).getVoltageOverLow());
        FirmwareVersion version = await(service.getFirmwareVersion(MAC, 0));
        // The soft version arrives already formatted as 0102.03 and the firm version as V100,
        // neither of which this test sets.
        assertEquals("0102.03", version.getSoftVersionCode());
        assertEquals("V100", version.getFirmVersionCode());
    }

    @Test
    public void aSyncedRemoteKeyIsReadBack() {
        RemoteController key = new RemoteController();
        key.setIndex(3);
        key.setMacAddress("11:22:33:44:55:66");

        // Config replies carry 0 on success here, unlike the upgrade replies in
        // Rk4102ApiServiceTest, which carry 1.
        assertEquals(0, await(service.syncRemoteController(MAC, key)).getResult());
        // The colon-separated address written at index 3 comes back as bare hex, 112233445566,
        // when read by the same index.
        assertEquals("112233445566", await(service.getRemoteControllers(MAC, 3)).getMacAddress());
    }

    @Test
    public void writtenParametersAreReadBack() {
        BatteryParameter battery = new BatteryParameter();
        battery.setRatedVoltage(60);
        ElectricMachineParameter electricMachine = new ElectricMachineParameter();
        electricMachine.setMotorPhase(3);
        ECUParameter ecu = new ECUParameter();
        ecu.setVibrationLevel(2);
        MotorControllerParameter motorController = new MotorControllerParameter();
        motorController.setPwmDeadTime(7);
        SpeedParameter speed = new SpeedParameter();
        speed.setMaxSpeed(32);
        GearParameter gear = new GearParameter();
        gear.setGearCount(4);
        TurboParameter turbo = new TurboParameter();
        turbo.setHighGear(9);

        assertEquals(0, await(service.setBatteryParameter(MAC, battery)).getResult());
        assertEquals(60, await(service.getBatteryParameter(MAC)).getRatedVoltage());
        await(service.setElectricMachineParameter(MAC, electricMachine));
        assertEquals(3, await(service.getElectricMachineParameter(MAC)).getMotorPhase());
        await(service.setECUParameter(MAC, ecu));
        assertEquals(2, await(service.getECUParameter(MAC)).getVibrationLevel());
        await(service.setMotorControllerParameter(MAC, motorController));
        assertEquals(7, await(service.getMotorControllerParameter(MAC)).getPwmDeadTime());
        await(service.setSpeedParameter(MAC, speed));
        assertEquals(32, await(service.getSpeedParameter(MAC)).getMaxSpeed());
        await(service.setGearParameter(MAC, gear));
        assertEquals(4, await(service.getGearParameter(MAC)).getGearCount());
        await(service.setTurboParameter(MAC, turbo));
        assertEquals(9, await(service.getTurboParameter(MAC)).getHighGear());
    }

    @Test
    public void remainderRangeAndGatewaySwitchesReachTheVehicle() {
        // Switching remainder range off is read back as status 0.
        assertEquals(0, await(service.setRemainderRange(MAC, false)).getResult());
        assertEquals(0, await(service.getRemainderRangeStatus(MAC)).getStatus());

        assertEquals(0, await(service.setGatewayStatus(MAC, true)).getResult());
        // The gateway switch lands in Vehicle parameter slot 21 as the single byte 1 for true.
        assertArrayEquals(new byte[]{1}, vehicle.parameters.get(21));
    }

    @Test
    public void restartEcuRestartsTheVehicle() {
        // restarts counts ECU restarts, so one request makes it 1.
        assertEquals(0, await(service.restartECU(MAC)).getResult());
        assertEquals(1, vehicle.restarts);
    }
}
