/*
 * Declares asynchronous operations against a device, each identified by a device address string,
 * with every result delivered through an RxJava 1 Observable. Read operations emit a parameter,
 * status or identity model. Write operations take a model or flag and emit a ConfigResult.
 * Firmware upgrade operations emit UpgradeResult or UpgradeRequestResult. Command operations take
 * only the address and emit a RemoteControlResult. The interface holds no state of its own and
 * enforces no call order; any ordering or shared state belongs to an implementation.
 */
package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.AuthCodeCreator;
import com.garvatec.ble.toolbox.protocol.model.BatteryParameter;
import com.garvatec.ble.toolbox.protocol.model.CallAndMsgParameter;
import com.garvatec.ble.toolbox.protocol.model.ConfigResult;
import com.garvatec.ble.toolbox.protocol.model.CustParameter;
import com.garvatec.ble.toolbox.protocol.model.ElectricMachineParameter;
import com.garvatec.ble.toolbox.protocol.model.FirmwareVersion;
import com.garvatec.ble.toolbox.protocol.model.GearParameter;
import com.garvatec.ble.toolbox.protocol.model.GpsParameter;
import com.garvatec.ble.toolbox.protocol.model.MotorControllerParameter;
import com.garvatec.ble.toolbox.protocol.model.RK4102ECUParameter;
import com.garvatec.ble.toolbox.protocol.model.RK4103Fault;
import com.garvatec.ble.toolbox.protocol.model.RemainderRangeStatus;
import com.garvatec.ble.toolbox.protocol.model.RemoteControlResult;
import com.garvatec.ble.toolbox.protocol.model.RemoteController;
import com.garvatec.ble.toolbox.protocol.model.SpeedParameter;
import com.garvatec.ble.toolbox.protocol.model.TurboParameter;
import com.garvatec.ble.toolbox.protocol.model.UeUDID;
import com.garvatec.ble.toolbox.protocol.model.UpgradeEndPackage;
import com.garvatec.ble.toolbox.protocol.model.UpgradeFirmware;
import com.garvatec.ble.toolbox.protocol.model.UpgradeFirmwareCheck;
import com.garvatec.ble.toolbox.protocol.model.UpgradeRequestResult;
import com.garvatec.ble.toolbox.protocol.model.UpgradeResult;
import com.garvatec.ble.toolbox.protocol.model.UpgradeStartPackage;
import com.garvatec.ble.toolbox.protocol.model.VehicleStatus;

import rx.Observable;

public interface Rk4103ApiService {
    
    /**
     * This is the only method that returns nothing instead of an Observable, so it configures the
     * implementation rather than talking to a device; the AuthCodeCreator is handed over for the
     * implementation to keep and use.
     */
    void setAuthCodeCreator(AuthCodeCreator authCodeCreator);
    
    Observable<VehicleStatus> getVehicleStatus(String deviceAddress);

    Observable<BatteryParameter> getBatteryParameter(String deviceAddress);

    Observable<SpeedParameter> getSpeedParameter(String deviceAddress);

    Observable<ConfigResult> setSpeedParameter(String deviceAddress, SpeedParameter speedParameter);

    Observable<GpsParameter> getGatewayStatus(String deviceAddress);

    /**
     * Besides the on/off flag, this setter alone takes a secretKey string, which is passed through
     * alongside the address; the reading side is getGatewayStatus, which emits a GpsParameter.
     */
    Observable<ConfigResult> setGatewayStatus(String deviceAddress, String secretKey, boolean enabled);

    Observable<ConfigResult> setBatteryParameter(String deviceAddress, BatteryParameter batteryParameter);

    /**
     * The controllerId argument selects which controller is read; syncRemoteController sends a
     * RemoteController model back and emits a ConfigResult.
     */
    Observable<RemoteController> getRemoteControllers(String deviceAddress, int controllerId);

    Observable<ConfigResult> syncRemoteController(String deviceAddress, RemoteController controller);

    /**
     * The int subtype is forwarded as-is and selects which identity record is returned; its
     * accepted values are not checked here.
     */
    Observable<UeUDID> getUeUDID(String deviceAddress, int subtype);

    Observable<ElectricMachineParameter> getElectricMachineParameter(String deviceAddress);

    Observable<ConfigResult> setElectricMachineParameter(String deviceAddress, ElectricMachineParameter electricMachineParameter);

    Observable<RemainderRangeStatus> getRemainderRangeStatus(String deviceAddress);

    Observable<ConfigResult> setRemainderRange(String deviceAddress, boolean enabled);

    Observable<GearParameter> getGearParameter(String deviceAddress);

    Observable<ConfigResult> setGearParameter(String deviceAddress, GearParameter gearParameter);

    Observable<RK4102ECUParameter> getECUParameter(String deviceAddress);

    Observable<ConfigResult> setECUParameter(String deviceAddress, RK4102ECUParameter rk4102ECUParameter);

    Observable<CustParameter> getCustParameter(String deviceAddress);

    Observable<ConfigResult> setCustParameter(String deviceAddress, CustParameter custParameter);

    Observable<RK4103Fault> getFault(String deviceAddress);

    /**
     * As with getUeUDID, the int type is passed through unchecked to pick which firmware's version
     * is reported.
     */
    Observable<FirmwareVersion> getFirmwareVersion(String deviceAddress, int type);

    Observable<ConfigResult> setCallAndMsgParameter(String deviceAddress, CallAndMsgParameter callAndMsgParameter);

    /**
     * Takes no payload beyond the address, so the reset it requests carries no arguments of its
     * own.
     */
    Observable<ConfigResult> clearToalMiles(String deviceAddress);

    Observable<TurboParameter> getTurboParameter(String deviceAddress);

    Observable<ConfigResult> setTurboParameter(String deviceAddress, TurboParameter turboParameter);

    Observable<MotorControllerParameter> getMotorControllerParameter(String deviceAddress);

    Observable<ConfigResult> setMotorControllerParameter(String deviceAddress, MotorControllerParameter motorControllerParameter);

    /**
     * The upgrade operations are separate calls with their own request models.
     * checkUpgradeFileMD5, startPackage, endPackage and transmitFrameData emit UpgradeResult,
     * while requestUpgrade emits UpgradeRequestResult; a caller must inspect each result before
     * moving to the next step.
     */
    Observable<UpgradeResult> checkUpgradeFileMD5(String deviceAddress, UpgradeFirmwareCheck upgradeFirmwareCheck);

    Observable<UpgradeRequestResult> requestUpgrade(String deviceAddress, UpgradeFirmware upgradeFirmware);

    Observable<UpgradeResult> startPackage(String deviceAddress, UpgradeStartPackage upgradeStartPackage);

    Observable<UpgradeResult> endPackage(String deviceAddress, UpgradeEndPackage upgradeEndPackage);

    /**
     * Unlike the other upgrade calls, this sends a raw byte array instead of a model, so any
     * framing or splitting of the data is up to the caller and implementation.
     */
    Observable<UpgradeResult> transmitFrameData(String deviceAddress, byte[] frammenData);

    /**
     * Each command from here to the end needs only the device address and reports its outcome as a
     * RemoteControlResult.
     */
    Observable<RemoteControlResult> openBox(String deviceAddress);
    Observable<RemoteControlResult> lock(String deviceAddress);
    Observable<RemoteControlResult> unlock(String deviceAddress);
    Observable<RemoteControlResult> find(String deviceAddress);
    Observable<RemoteControlResult> powerOn(String deviceAddress);
    Observable<RemoteControlResult> powerOff(String deviceAddress);
}
