/*
 * Declares the reactive operations used to drive a vehicle over BLE, each addressed by the
 * device's MAC address string. They cover remote actions such as lock, unlock, find and power on
 * or off, reads of faults and vehicle status, and reads and writes of custom, ECU,
 * call-and-message and remote-controller settings. Every request returns an rx Observable, so the
 * result reaches the subscriber asynchronously rather than coming back from the call itself.
 * setAuthCodeCreator is the only method that returns nothing: it hands in an AuthCodeCreator
 * instead of issuing a request.
 */
package com.garvatec.ble.toolbox.protocol.custom;

import com.garvatec.ble.AuthCodeCreator;
import com.garvatec.ble.toolbox.protocol.model.CallAndMsgParameter;
import com.garvatec.ble.toolbox.protocol.model.ConfigResult;
import com.garvatec.ble.toolbox.protocol.model.RK4102ECUParameter;
import com.garvatec.ble.toolbox.protocol.model.RemoteControlResult;
import com.garvatec.ble.toolbox.protocol.model.RemoteController;
import com.garvatec.ble.toolbox.protocol.model.VehicleStatus;
import com.garvatec.ble.toolbox.protocol.model.YadeaCustParameter;
import com.garvatec.ble.toolbox.protocol.model.YadeaFault;

import rx.Observable;

/**
 * Every request method takes the device address as its first argument. Setters pair it with the
 * model object to write and report the outcome as a ConfigResult, while getters emit the model
 * that was read back.
 */
public interface YadeaApiService {

    /**
     * 上锁
     */
    Observable<RemoteControlResult> lock(String macAddress);

    /**
     * 开锁
     */
    Observable<RemoteControlResult> unlock(String macAddress);

    /**
     * 寻车
     */
    Observable<RemoteControlResult> find(String macAddress);

    /**
     * 上电
     */
    Observable<RemoteControlResult> powerOn(String macAddress);

    /**
     * 断电
     */
    Observable<RemoteControlResult> powerOff(String macAddress);

    /**
     * 獲取故障
     * @param macAddress
     * @return
     */
    Observable<YadeaFault> getFault(String macAddress);

    /**
     * 设置自定义参数
     * @param macAddress
     * @param custParameter
     */
    Observable<ConfigResult> setCustParameter(String macAddress, YadeaCustParameter custParameter);

    /**
     * 获取自定义参数
     * @param macAddress
     * @return
     */
    Observable<YadeaCustParameter> getCustParameter(String macAddress);

    /**
     * 设置电话及短信参数
     * @param macAddress
     * @param callAndMsgParameter
     */
    Observable<ConfigResult> setCallAndMsgParameter(String macAddress,
                                                    CallAndMsgParameter callAndMsgParameter);

    /**
     * 设置ecu参数
     * @param macAddress
     * @param ecuParameter
     */
    Observable<ConfigResult> setECUParameter(String macAddress, RK4102ECUParameter ecuParameter);

    /**
     * ecu参数获取
     * @param macAddress
     * @return
     */
    Observable<RK4102ECUParameter> getECUParameter(String macAddress);

    /**
     * 车辆状态
     * @param macAddress
     * @return
     */
    Observable<VehicleStatus> getVehicleStatus(String macAddress);

    /**
     * 同步遥控器
     * @param macAddress
     * @param remoteController
     */
    Observable<ConfigResult> syncRemoteController(String macAddress,
                                                  RemoteController remoteController);

    /**
     * 设置认证码生产器。
     *
     * @param authCodeCreator
     */
    void setAuthCodeCreator(AuthCodeCreator authCodeCreator);


}
