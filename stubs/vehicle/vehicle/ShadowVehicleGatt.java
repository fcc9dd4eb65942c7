package vehicle;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * Stand-in for the phone's Bluetooth stack side of a link to the vehicle: Robolectric's
 * ShadowBluetoothGatt plus two hooks handing writes and reads to the {@link Vehicle} that owns this
 * GATT. Registered in src/test/resources/robolectric.properties (shadows=); GATTs of other devices
 * behave as the stock shadow.
 */
@Implements(BluetoothGatt.class)
public class ShadowVehicleGatt extends ShadowBluetoothGatt {

    @RealObject
    private BluetoothGatt realGatt;

    volatile Vehicle vehicle;

    // RxAndroidBle 1.x (compiled against API 27) sets the value and calls this.
    @Implementation
    @Override
    protected boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        byte[] value = characteristic.getValue() == null ? null : characteristic.getValue().clone();
        boolean accepted = super.writeCharacteristic(characteristic);
        if (accepted && vehicle != null) {
            vehicle.onWritten(characteristic.getUuid(), value);
        }
        return accepted;
    }

    @Implementation
    @Override
    protected boolean readCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (vehicle != null) {
            vehicle.beforeRead(characteristic);
        }
        return super.readCharacteristic(characteristic);
    }
}
