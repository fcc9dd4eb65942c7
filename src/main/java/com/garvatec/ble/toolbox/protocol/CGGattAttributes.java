package com.garvatec.ble.toolbox.protocol;

/**
 * 车辆蓝牙 GATT 服务和特征值的 UUID。
 * 读写完成按 UUID.toString() 匹配, 所以这里一律写小写的标准形式。
 */
public class CGGattAttributes {
    //数据同步服务
    public static final String SERVICE_SPIRIT_SYNC_DATA = "0000ff00-0000-1000-8000-00805f9b34fb";
    //鉴权码
    public static final String SPIRIT_AUTH_CODE = "0000ff01-0000-1000-8000-00805f9b34fb";
    //车辆状态同步数据
    public static final String SPIRIT_SYNCDATA = "0000ff02-0000-1000-8000-00805f9b34fb";
    //故障数据
    public static final String SPIRIT_FAULTDATA = "0000ff03-0000-1000-8000-00805f9b34fb";
    //按键功能(遥控)
    public static final String SPIRIT_KEYFUNC = "0000ff04-0000-1000-8000-00805f9b34fb";
    //写参数
    public static final String SPIRIT_WRT_PARAM = "0000ff05-0000-1000-8000-00805f9b34fb";
    //参数回复
    public static final String SPIRIT_PARAM_RST = "0000ff06-0000-1000-8000-00805f9b34fb";
    //升级命令
    public static final String SPIRIT_UEUPGRADE = "0000ff07-0000-1000-8000-00805f9b34fb";
    //升级数据
    public static final String SPIRIT_UEUPGRADE_DATA = "0000ff08-0000-1000-8000-00805f9b34fb";
}
