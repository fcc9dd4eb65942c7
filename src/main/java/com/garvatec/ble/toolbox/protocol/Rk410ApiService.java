package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.AuthCodeCreator;
import com.garvatec.ble.toolbox.protocol.model.BatteryParameter;
import com.garvatec.ble.toolbox.protocol.model.ConfigResult;
import com.garvatec.ble.toolbox.protocol.model.ECUParameter;
import com.garvatec.ble.toolbox.protocol.model.ElectricMachineParameter;
import com.garvatec.ble.toolbox.protocol.model.Fault;
import com.garvatec.ble.toolbox.protocol.model.FirmwareVersion;
import com.garvatec.ble.toolbox.protocol.model.GearParameter;
import com.garvatec.ble.toolbox.protocol.model.MotorControllerParameter;
import com.garvatec.ble.toolbox.protocol.model.RemainderRangeStatus;
import com.garvatec.ble.toolbox.protocol.model.RemoteControlResult;
import com.garvatec.ble.toolbox.protocol.model.RemoteController;
import com.garvatec.ble.toolbox.protocol.model.SpeedParameter;
import com.garvatec.ble.toolbox.protocol.model.TurboParameter;
import com.garvatec.ble.toolbox.protocol.model.UpgradeEndPackage;
import com.garvatec.ble.toolbox.protocol.model.UpgradeFirmware;
import com.garvatec.ble.toolbox.protocol.model.UpgradeFirmwareCheck;
import com.garvatec.ble.toolbox.protocol.model.UpgradeRequestResult;
import com.garvatec.ble.toolbox.protocol.model.UpgradeResult;
import com.garvatec.ble.toolbox.protocol.model.UpgradeStartPackage;
import com.garvatec.ble.toolbox.protocol.model.VehicleStatus;

import rx.Observable;

/**
 * Every operation takes the device address and returns an Observable, so calls run when
 * subscribed.
 */
public interface Rk410ApiService {
    /**
     * Sets the AuthCodeCreator used when building requests; set it before issuing requests.
     */
    void setAuthCodeCreator(AuthCodeCreator codeCreator);

    /**
     * 获取ECU基本的参数
     * @return 返回的结果
     */
    Observable<ECUParameter> getECUParameter(String address);
    /**
     * 设置 ECU基本的参数
     * @param address 设备地址
     * @param parameter 待设置的参数
     * @return 返回结果
     */
    Observable<ConfigResult> setECUParameter(String address, ECUParameter parameter);

    /**
     * 重启动ECU
     * @param address 设备地址
     * @return 重启动的结果
     */
    Observable<ConfigResult> restartECU(String address);
    /**
     * 获取电机的参数
     * @param address 设备的地址
     * @return 返回参数
     */
    Observable<ElectricMachineParameter> getElectricMachineParameter(String address);
    /**
     * 设置电机参数
     * @param address 设备地址
     * @param parameter 待设置的参数
     * @return 返回结果
     */
    Observable<ConfigResult> setElectricMachineParameter(String address, ElectricMachineParameter parameter);
    /**
     * 获取电池参数
     * @param address 设备地址
     * @return 获取结果
     */
    Observable<BatteryParameter> getBatteryParameter(String address);
    /**
     * 设置电池参数
     * @param address 设备地址
     * @param parameter 待设置的参数
     * @return 设置的结果
     */
    Observable<ConfigResult> setBatteryParameter(String address, BatteryParameter parameter);
    /**
     * 获取车速参数
     * @param address 设备地址
     * @return 获取的结果
     */
    Observable<SpeedParameter> getSpeedParameter(String address);
    /**
     * 设置车速参数
     * @param address 设备地址
     * @param parameter 待设置的参数
     * @return 设置的结果
     */
    Observable<ConfigResult> setSpeedParameter(String address, SpeedParameter parameter);

    /**
     * 获取档位参数
     * @param address 设备地址
     * @return 获取的结果
     */
    Observable<GearParameter> getGearParameter(String address);
    /**
     * 设置档位参数
     * @param address 设置地址
     * @param parameter 待设置的参数
     * @return 设置的结果
     */
    Observable<ConfigResult> setGearParameter(String address, GearParameter parameter);

    /**
     * 获取求助参数
     * @param address 设备地址
     * @return 获取的结果
     */
    Observable<TurboParameter> getTurboParameter(String address);
    /**
     * 设置求助参数
     * @param address 设备地址
     * @param parameter 待设置的参数
     * @return 设置的结果
     */
    Observable<ConfigResult> setTurboParameter(String address, TurboParameter parameter);

    /**
     * 获取车辆正在运行的状态
     * 包含车速，电动机转速，电动机效率，电池电量百分比，电池电压，电池电流，电池余容量
     * @param address 设备地址
     * @return 车辆运行的状态
     */
    Observable<VehicleStatus> getVehicleStatus(String address);

    /**
     * 打开或关闭蓝牙无钥匙的模式
     * @param address 设备地址
     * @param enable true表示开启蓝牙无钥匙， false 表示关闭蓝牙无钥匙
     */
    Observable<ConfigResult> setGatewayStatus(String address, boolean enable);

    /**
     * 获取无钥匙的数据
     * @param address 设备的地址
     * @param type 0x00 - 全部数据； 0x01 - 添加并修改调用的无钥匙，0x02 - 修改的无钥匙
     * @return 返回的数据
     */
    Observable<RemoteController> getRemoteControllers(String address, int type);

    /**
     * 同步无钥匙
     * @param address 设备地址
     * @param remoteController 无钥匙data
     * @return 设置的结果
     */
    Observable<ConfigResult> syncRemoteController(String address, RemoteController remoteController);

    /**
     * 获取固件的版本號碼
     * @param address 　设备的地址
     * @param type 0x00 读取固件版本号
     *             0x01 读取软件版本号
     *             0x02 读取硬件版本号
     * @return 返回的固件
     */
    Observable<FirmwareVersion> getFirmwareVersion(String address, int type);

    /**
     * 向主控器请求升级
     * @param updateFirmware 升级固件使用的数据
     */
    Observable<UpgradeRequestResult> requestUpgrade(String address, UpgradeFirmware updateFirmware);

    /**
     * 开始数据传输
     */
    Observable<UpgradeResult> startPackage(String address, UpgradeStartPackage startPackage);

    /**
     * 传输数据
     */
    Observable<UpgradeResult> transmitFrameData(String address, byte[] frameData);

    /**
     * Checks the uploaded upgrade file against the MD5 data in check, between the frame transfers
     * and endPackage.
     */
    Observable<UpgradeResult> checkUpgradeFileMD5(String address, UpgradeFirmwareCheck check);

    /**
     * Ends the upgrade data transfer with the given end package.
     */
    Observable<UpgradeResult> endPackage(String address, UpgradeEndPackage endPackage);

    /**
     * Reads the current fault information from the device at address.
     */
    Observable<Fault> getFault(String address);

    /**
     * 查找设备
     */
    Observable<RemoteControlResult> find(String address);

    /**
     * 解锁
     */
    Observable<RemoteControlResult> unlock(String address);

    /**
     * 锁车
     */
    Observable<RemoteControlResult> lock(String address);

    /**
     * 打开后备箱
     */
    Observable<RemoteControlResult> openBox(String address);


    /**
     * 获取剩余里程
     */
    Observable<RemainderRangeStatus> getRemainderRangeStatus(String address);

    /**
     * 设置XX里程以内启动运行
     */
    Observable<ConfigResult> setRemainderRange(String address, boolean on);

    /**
     * 获取电金/电机的运行参数
     */
    Observable<MotorControllerParameter> getMotorControllerParameter(String address);

    /**
     * 设置电金/电机的运行参数
     */
    Observable<ConfigResult> setMotorControllerParameter(String address, MotorControllerParameter parameter);
}
