/*
 * Static helpers that read GPS and Bluetooth state from the platform LocationManager and the
 * default BluetoothAdapter. They can also ask the user to enable Bluetooth or switch the adapter
 * off.
 */
package com.jalberia.ailv.util;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

public class DeviceUtil {
    /**
     * 检查手机是否开启了GPS
     * @param context
     */
    public static boolean isGPSOpen(Context context) {
        LocationManager  lm = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        if(!lm.isProviderEnabled(LocationManager.GPS_PROVIDER))  {
            return false;
        }else {
            return true;
        }
    }

    public static final void openGPS(Context context) {
    }

    /**
     * 是否具有蓝牙功能
     * @return true:有蓝牙功能,false:该设备不具有蓝牙功能
     */
    public static boolean hasBlueTooth() {
        // getDefaultAdapter returns null on a device without Bluetooth, and this check relies on
        // that.
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) {
            return false;
        } else {
            return true;
        }
    }
    /**
     * 检查手机蓝牙是否开启
     * @return true:已开启,false:未开启
     */
    public static boolean checkBlueTooth() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Assumes an adapter exists; on devices that may lack one, call hasBlueTooth first.
        return mBluetoothAdapter.isEnabled();
    }

    /**
     * 打开蓝牙 注意在宿主Activity#onActivityResult做返回值处理
     */
    public static void openBlueTooth(Activity context) {
        Intent openBT = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        // Request code 11 is the value the host Activity's onActivityResult receives for this
        // request.
        context.startActivityForResult(openBT, 11);
    }

    /**
     * 关闭蓝牙
     * @return true:关闭成功 false:关闭失败
     */
    public static boolean closeBlueTooth() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        boolean isSuccess=false;
        // Returns false when Bluetooth is already off. Otherwise it returns whatever disable()
        // reports about whether the shutdown was started.
        if(mBluetoothAdapter.isEnabled()){
            isSuccess= mBluetoothAdapter.disable();
        }
        return isSuccess;
    }
}
