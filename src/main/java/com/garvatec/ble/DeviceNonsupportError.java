package com.garvatec.ble;

/**
 * 设备不支持蓝牙 BLE
 */
public class DeviceNonsupportError extends BleError {
}
