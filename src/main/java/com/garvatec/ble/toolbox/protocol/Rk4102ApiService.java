package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.AuthCodeCreator;
import com.garvatec.ble.toolbox.protocol.model.BatteryParameter;
import com.garvatec.ble.toolbox.protocol.model.CallAndMsgParameter;
import com.garvatec.ble.toolbox.protocol.model.ConfigResult;
import com.garvatec.ble.toolbox.protocol.model.CustParameter;
import com.garvatec.ble.toolbox.protocol.model.ElectricMachineParameter;
import com.garvatec.ble.toolbox.protocol.model.FirmwareVersion;
import com.garvatec.ble.toolbox.protocol.model.GearParameter;
import com.garvatec.ble.toolbox.protocol.model.MotorControllerParameter;
import com.garvatec.ble.toolbox.protocol.model.RK4102ECUParameter;
import com.garvatec.ble.toolbox.protocol.model.RK4102Fault;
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
 * 蓝牙通讯协议接口层
 */
public interface Rk4102ApiService {

    /**
     * Every method below takes the target device's MAC address, so one service instance can
     * address several vehicles. Each call returns an Observable, and the reply arrives through
     * that stream, not as a return value.
     */
    void setAuthCodeCreator(AuthCodeCreator creator);

    /**
     * 获取电池参数/电子刹车/回能功能参数配置
     * @param MacAddress mac地址
     */
    Observable<BatteryParameter> getBatteryParameter(String MacAddress);

    /**
     * 设置电池参数/电子刹车/回能功能参数配置
     * @param MacAddress mac地址
     * @param param 电池参数
     */
    Observable<ConfigResult> setBatteryParameter(String MacAddress, BatteryParameter param);

    /**
     * 获取电机控制器参数
     * @param MacAddress mac地址
     */
    Observable<MotorControllerParameter> getMotorControllerParameter(String MacAddress);

    /**
     * 设置电机控制器参数
     * @param MacAddress mac地址
     * @param param 电机控制器参数
     */
    Observable<ConfigResult> setMotorControllerParameter(String MacAddress, MotorControllerParameter param);

    /**
     * 获取电机参数
     * @param MacAddress mac地址
     */
    Observable<ElectricMachineParameter> getElectricMachineParameter(String MacAddress);

    /**
     * 设置电机参数
     * @param MacAddress mac地址
     * @param param 电机参数
     */
    Observable<ConfigResult> setElectricMachineParameter(String MacAddress, ElectricMachineParameter param);

    /**
     * 获取档位参数
     * @param MacAddress mac地址
     */
    Observable<GearParameter> getGearParameter(String MacAddress);

    /**
     * 设置档位参数
     * @param MacAddress mac地址
     * @param param 档位参数
     */
    Observable<ConfigResult> setGearParameter(String MacAddress, GearParameter param);

    /**
     * 获取ECU参数
     * @param MacAddress mac地址
     */
    Observable<RK4102ECUParameter> getECUParameter(String MacAddress);

    /**
     * 设置ECU参数
     * @param MacAddress mac地址
     * @param param ECU参数
     */
    Observable<ConfigResult> setECUParameter(String MacAddress, RK4102ECUParameter param);

    /**
     * 获取速度参数
     * @param MacAddress mac地址
     */
    Observable<SpeedParameter> getSpeedParameter(String MacAddress);

    /**
     * 设置速度参数
     * @param MacAddress mac地址
     * @param param 速度参数
     */
    Observable<ConfigResult> setSpeedParameter(String MacAddress, SpeedParameter param);

    /**
     * 获取定制参数
     * @param MacAddress mac地址
     */
    Observable<CustParameter> getCustParameter(String MacAddress);

    /**
     * 设置定制参数
     * @param MacAddress mac地址
     * @param param 定制参数
     */
    Observable<ConfigResult> setCustParameter(String MacAddress, CustParameter param);

    /**
     * 车辆开锁
     * @param MacAddress mac地址
     */
    Observable<RemoteControlResult> unlock(String MacAddress);

    /**
     * 车辆锁车
     * @param MacAddress mac地址
     */
    Observable<RemoteControlResult> lock(String MacAddress);

    /**
     * 车辆开箱
     * @param MacAddress mac地址
     */
    Observable<RemoteControlResult> openBox(String MacAddress);

    /**
     * 车辆寻车
     * @param MacAddress mac地址
     */
    Observable<RemoteControlResult> find(String MacAddress);

    /**
     * 车辆上电
     * @param MacAddress mac地址
     */
    Observable<RemoteControlResult> powerOn(String MacAddress);

    /**
     * 车辆断电
     * @param MacAddress mac地址
     */
    Observable<RemoteControlResult> powerOff(String MacAddress);

    /**
     * 获取车辆状态
     * @param MacAddress mac地址
     */
    Observable<VehicleStatus> getVehicleStatus(String MacAddress);

    /**
     * 获取车辆故障状态
     * @param MacAddress mac地址
     */
    Observable<RK4102Fault> getFault(String MacAddress);

    /**
     * 获取剩余续航力
     * @param MacAddress mac地址
     */
    Observable<RemainderRangeStatus> getRemainderRangeStatus(String MacAddress);

    /**
     * 打开/关闭续航力检测
     * @param MacAddress mac地址
     * @param isDebug 是否打开续航力检测
     */
    Observable<ConfigResult> setRemainderRange(String MacAddress, boolean isDebug);

    /**
     * 开启/关闭数据透传功能
     * @param MacAddress mac地址
     * @param isOpen 是否打开透传
     */
    Observable<ConfigResult> setGatewayStatus(String MacAddress, boolean isOpen);

    /**
     * 传输数据帧
     * @param MacAddress mac地址
     * @param frameData 数据帧
     */
    Observable<UpgradeResult> transmitFrameData(String MacAddress, byte[] frameData);

    /**
     * 获取固件版本信息
     * @param MacAddress mac地址
     * @param deviceType 设备类型
     */
    Observable<FirmwareVersion> getFirmwareVersion(String MacAddress, int deviceType);

    /**
     * 配置通话和短信息提醒参数
     * @param MacAddress mac地址
     * @param param 参数
     */
    Observable<ConfigResult> setCallAndMsgParameter(String MacAddress, CallAndMsgParameter param);

    /**
     * 获取加速参数
     * @param MacAddress mac地址
     */
    Observable<TurboParameter> getTurboParameter(String MacAddress);

     /**
     * 设置加速参数
     * @param MacAddress mac地址
     * @param param 加速参数
     */
    Observable<ConfigResult> setTurboParameter(String MacAddress, TurboParameter param);

     /**
     * 获取遥控器列表
     * @param MacAddress mac地址
     * @param length 设备返回遥控器的数量
     */
    Observable<RemoteController> getRemoteControllers(String MacAddress, int length);

    /**
     * 配置遥控器信息
     * @param MacAddress mac地址
     * @param param 遥控器信息
     */
    Observable<ConfigResult> syncRemoteController(String MacAddress, RemoteController param);

    /**
     * 发起固件升级请求
     * @param MacAddress mac地址
     * @param param 固件升级请求
     */
    Observable<UpgradeRequestResult> requestUpgrade(String MacAddress, UpgradeFirmware param);

    /**
     * 检查数据帧的md5
     * @param MacAddress mac地址
     * @param param 检查数据帧的md5
     */
    Observable<UpgradeResult> checkUpgradeFileMD5(String MacAddress, UpgradeFirmwareCheck param);

    /**
     * 开始下发升级数据
     * @param MacAddress mac地址
     * @param param 第一帧升级数据
     */
    Observable<UpgradeResult> startPackage(String MacAddress, UpgradeStartPackage param);

    /**
     * 传输升级数据
     * @param MacAddress mac地址
     * @param param 更多升级数据
     */
    Observable<UpgradeResult> endPackage(String MacAddress, UpgradeEndPackage param);
}
