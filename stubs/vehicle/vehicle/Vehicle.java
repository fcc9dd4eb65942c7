package vehicle;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import com.garvatec.ble.HexUtil;
import com.garvatec.ble.FrameCodec;
import com.garvatec.ble.toolbox.protocol.CGGattAttributes;
import com.garvatec.ble.toolbox.protocol.model.VehicleStatus;
import com.garvatec.convert.RkFieldConverter;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the vehicle's BLE controller: the peripheral that the library's Rk410Ble connects
 * to, played below the real RxAndroidBle on Robolectric's Bluetooth shadows. It offers one GATT
 * service (CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA) with every SPIRIT_* characteristic, each
 * readable, writable and notifiable, keeps its own state and answers the protocol from it, on its
 * own "radio" thread:
 * <ul>
 * <li>SPIRIT_AUTH_CODE: the written bytes are compared with the vehicle's key; answer
 * [result (0 ok, 1 failed), 6 address bytes].</li>
 * <li>SPIRIT_KEYFUNC [command] (lock 0, unlock 17, find 1, open box 2, power on 4, power off 5):
 * answer [command, result (0 ok, 1 refused), locked, battery].</li>
 * <li>SPIRIT_SYNCDATA read: a VehicleStatus built from the state.</li>
 * <li>SPIRIT_FAULTDATA read: answered by a notification carrying the fault bytes.</li>
 * <li>SPIRIT_WRT_PARAM [rw, code, n] + payload: a write stores the payload and is answered on
 * SPIRIT_PARAM_RST with [1, code, 1, result]; a read is answered with [0, code, n] + value.</li>
 * <li>SPIRIT_UEUPGRADE [command] + payload: answered [command, result, ...] (see {@link #onUpgrade});
 * SPIRIT_UEUPGRADE_DATA: frames are collected into {@link #upgradePackage}; each package is checked
 * against its CRC16 and the whole file against its MD5 (see "Firmware upgrade" below).</li>
 * <li>SPIRIT_WRT_PARAM [1] restarts the ECU: answered [1, 0, 1, result].</li>
 * </ul>
 * Commands other than the auth code are refused (result 1) until the link is authenticated.
 * Other protocol parts extend it with {@link #onWrite}, {@link #onParam} and {@link #onUpgrade}.
 */
public class Vehicle {
    public static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    public static final int LOCK = 0, FIND = 1, OPEN_BOX = 2, POWER_ON = 4, POWER_OFF = 5, UNLOCK = 17;

    /** Answers a write on a characteristic. */
    public interface WriteHandler {
        void onWrite(byte[] written);
    }

    /** Answers one parameter code: the payload to read back, or the result byte of a write. */
    public interface ParamHandler {
        byte[] answer(int rw, byte[] payload);
    }

    /** Answers one upgrade command with the bytes that follow the command byte. */
    public interface UpgradeHandler {
        byte[] answer(byte[] payload);
    }

    public final String mac;
    private final byte[] key;
    private final BluetoothGattService service;
    private final Map<UUID, WriteHandler> writes = new ConcurrentHashMap<>();
    private final Map<Integer, ParamHandler> params = new ConcurrentHashMap<>();
    private final Map<Integer, UpgradeHandler> upgrades = new ConcurrentHashMap<>();
    private final ScheduledExecutorService radio = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "vehicle-radio");
        thread.setDaemon(true);
        return thread;
    });
    private volatile BluetoothGatt gatt;

    public volatile boolean authenticated;
    public volatile boolean locked = true;
    public volatile boolean powered;
    public volatile boolean boxOpen;
    public volatile int finds;
    public volatile int battery = 80;
    public volatile int totalMileage = 1234;
    public volatile int remainingMileage = 42;
    public volatile byte[] faults = {0, 0, 0, 0x04, 0, 0, 0, 0};
    public volatile byte[] softVersion = {1, 2, 3, 4};
    public volatile byte[] firmVersion = {'V', '1', '0', '0'};
    public volatile byte[] udid = "UE0123456789".getBytes(StandardCharsets.US_ASCII);
    /** Parameter values by WRT_PARAM code. */
    public final Map<Integer, byte[]> parameters = new ConcurrentHashMap<>();
    /** Remote keys by index: 6 address bytes each. */
    public final Map<Integer, byte[]> remoteKeys = new ConcurrentHashMap<>();
    /** The upgrade package being received on SPIRIT_UEUPGRADE_DATA. */
    public final List<Byte> upgradePackage = new ArrayList<>();

    public Vehicle(String mac, byte[] key) {
        this.mac = mac;
        this.key = key.clone();
        service = new BluetoothGattService(uuid(CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (String characteristic : new String[]{CGGattAttributes.SPIRIT_AUTH_CODE, CGGattAttributes.SPIRIT_SYNCDATA,
                CGGattAttributes.SPIRIT_FAULTDATA, CGGattAttributes.SPIRIT_KEYFUNC, CGGattAttributes.SPIRIT_WRT_PARAM,
                CGGattAttributes.SPIRIT_PARAM_RST, CGGattAttributes.SPIRIT_UEUPGRADE, CGGattAttributes.SPIRIT_UEUPGRADE_DATA}) {
            BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid(characteristic),
                    BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE
                            | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                    BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
            c.addDescriptor(new BluetoothGattDescriptor(CCC,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(c);
        }
        onWrite(CGGattAttributes.SPIRIT_AUTH_CODE, this::auth);
        onWrite(CGGattAttributes.SPIRIT_KEYFUNC, this::keyFunction);
        onWrite(CGGattAttributes.SPIRIT_WRT_PARAM, this::parameter);
        onWrite(CGGattAttributes.SPIRIT_UEUPGRADE, this::upgrade);
        onWrite(CGGattAttributes.SPIRIT_UEUPGRADE_DATA, frame -> {
            synchronized (upgradePackage) {
                for (byte b : frame) upgradePackage.add(b);
            }
        });
        // the parameters the vehicle starts with (sizes of the library's parameter models)
        parameters.put(2, new byte[]{48, 30, 12, 1, 2, 3, 4, 5, 6});                  // electric machine
        parameters.put(3, new byte[]{48, 13, 20, 5, 3, 2, 60, 1, 0x02, 0x1C, 0x01, (byte) 0xA4, 0x01, (byte) 0xB8}); // battery
        parameters.put(14, new byte[]{3, 60, 60, 5, 5, 80, 80, 6, 6, 100, 100, 7, 7});  // gear
        parameters.put(15, new byte[]{1});                                              // remainder range shown
        parameters.put(18, new byte[]{1, 0});                                           // motor controller
        parameters.put(19, new byte[]{25, 6, 6, 10});                                   // speed
        parameters.put(20, new byte[]{1, 30, 10});                                      // turbo
        parameters.put(21, new byte[12]);                                               // gateway off
        parameters.put(22, new byte[]{1, 0, 1, 0, 0, 1, 0});                            // ECU
        parameters.put(23, new byte[13]);                                               // cust
        onParam(0xF1, (rw, payload) -> concat(payload, softVersion, firmVersion));
        onParam(0xF2, (rw, payload) -> concat(payload, udid));
        onParam(12, (rw, payload) -> {
            if (rw == 1) {
                remoteKeys.put(payload[0] & 0xFF, Arrays.copyOfRange(payload, 1, 7));
                return new byte[]{0};
            }
            byte[] address = remoteKeys.get(payload[0] & 0xFF);
            return concat(payload, address == null ? new byte[6] : address);
        });
        onParam(25, (rw, payload) -> {
            totalMileage = 0;
            return new byte[]{0};
        });
        onUpgrade(8, this::upgradeRequest);                              // request: UpgradeRequestResult
        onUpgrade(1, this::packageStart);                                // package start
        onUpgrade(3, this::packageEnd);                                  // package end with its CRC16
        onUpgrade(5, this::imageCheck);                                  // MD5 check of the whole file
    }

    /** Replaces the answer to writes on a characteristic. */
    public Vehicle onWrite(String characteristic, WriteHandler handler) {
        writes.put(uuid(characteristic), handler);
        return this;
    }

    /** Replaces the answer to one WRT_PARAM code (default: store on write, read back what is stored). */
    public Vehicle onParam(int code, ParamHandler handler) {
        params.put(code, handler);
        return this;
    }

    /** Replaces the answer to one SPIRIT_UEUPGRADE command. */
    public Vehicle onUpgrade(int command, UpgradeHandler handler) {
        upgrades.put(command, handler);
        return this;
    }

    /**
     * Puts the vehicle in range: it answers connectGatt on its MAC and advertises to every LE scan
     * every 100 ms. Call after Robolectric's per-test reset, with the adapter enabled.
     */
    public Vehicle attach() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        shadowOf(device).setName("RK4103");
        shadowOf(device).setGattConnectionInterceptor(this::onNewGatt);
        ShadowBluetoothAdapter shadowAdapter = shadowOf(adapter);
        byte[] record = {2, 0x01, 0x06};
        radio.scheduleAtFixedRate(() -> {
            List<BluetoothAdapter.LeScanCallback> callbacks;
            try {
                callbacks = new ArrayList<>(shadowAdapter.getLeScanCallbacks());
            } catch (ConcurrentModificationException e) {
                return;
            }
            for (BluetoothAdapter.LeScanCallback callback : callbacks) {
                // Signal strength is fixed at -55 dBm on every advertisement, whereas a real radio
                // reports a value that changes with distance.
                callback.onLeScan(device, -55, record);
            }
        }, 0, 100, TimeUnit.MILLISECONDS);
        return this;
    }

    public void shutdown() {
        radio.shutdownNow();
    }

    private void onNewGatt(BluetoothGatt newGatt) {
        ShadowVehicleGatt shadow = Shadow.extract(newGatt);
        shadow.vehicle = this;
        shadow.addDiscoverableService(service);
        for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
            shadow.allowCharacteristicNotification(c);
            c.getDescriptor(CCC).setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        }
        authenticated = false;
        gatt = newGatt;
        radio.schedule(() -> shadow.notifyConnection(mac), 20, TimeUnit.MILLISECONDS);
    }

    void onWritten(UUID characteristic, byte[] value) {
        WriteHandler handler = writes.get(characteristic);
        if (handler != null) {
            // Every answer comes a fixed 5 ms after its write, on the one radio thread, so answers
            // keep the order of the writes; a real link's delay varies.
            radio.schedule(() -> handler.onWrite(value), 5, TimeUnit.MILLISECONDS);
        }
    }

    void beforeRead(BluetoothGattCharacteristic c) {
        if (c.getUuid().equals(uuid(CGGattAttributes.SPIRIT_SYNCDATA))) {
            c.setValue(RkFieldConverter.entity2bytes(status()));
        } else if (c.getUuid().equals(uuid(CGGattAttributes.SPIRIT_FAULTDATA))) {
            c.setValue(faults);
            radio.schedule(() -> notify(CGGattAttributes.SPIRIT_FAULTDATA, faults), 5, TimeUnit.MILLISECONDS);
        }
    }

    /** Sends a notification if the central enabled it (CCC descriptor). */
    public boolean notify(String characteristic, byte[] value) {
        BluetoothGatt g = gatt;
        BluetoothGattCharacteristic c = service.getCharacteristic(uuid(characteristic));
        if (g == null || !Arrays.equals(c.getDescriptor(CCC).getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
            return false;
        }
        c.setValue(value);
        ((ShadowVehicleGatt) Shadow.extract(g)).getGattCallback().onCharacteristicChanged(g, c, value);
        return true;
    }

    public VehicleStatus status() {
        VehicleStatus status = new VehicleStatus();
        // Voltage and controller temperature are fixed here, whatever the battery level or load,
        // whereas a real controller reports measured values.
        status.setVoltage(480);
        status.setControllerTemperature(30);
        status.setTotalMileage(totalMileage);
        status.setPercentageOfCharge(battery);
        status.setRemainingMileage(remainingMileage);
        status.setCarStatus(powered ? 2 : locked ? 0 : 1);
        status.setKsistatus(powered ? 1 : 0);
        return status;
    }

    private void auth(byte[] written) {
        authenticated = Arrays.equals(written, key);
        notify(CGGattAttributes.SPIRIT_AUTH_CODE, concat(new byte[]{(byte) (authenticated ? 0 : 1)}, HexUtil.hexToBytes(mac.replace(":", ""))));
    }

    private void keyFunction(byte[] written) {
        int command = written[0] & 0xFF;
        boolean done = authenticated;
        if (done) {
            switch (command) {
                case LOCK:
                    locked = true;
                    powered = false;
                    break;
                case UNLOCK:
                    locked = false;
                    break;
                case FIND:
                    finds++;
                    break;
                case OPEN_BOX:
                    boxOpen = true;
                    break;
                case POWER_ON:
                    locked = false;
                    powered = true;
                    break;
                case POWER_OFF:
                    powered = false;
                    break;
                default:
                    done = false;
            }
        }
        notify(CGGattAttributes.SPIRIT_KEYFUNC, new byte[]{(byte) command, (byte) (done ? 0 : 1), (byte) (locked ? 1 : 0), (byte) battery});
    }

    private void parameter(byte[] frame) {
        if (frame.length == 1) {                                         // [1]: restart the ECU
            restartEcu();
            return;
        }
        int rw = frame[0];
        int code = frame[1] & 0xFF;
        byte[] payload = FrameCodec.paramPayload(frame);
        ParamHandler handler = params.get(code);
        byte[] answer;
        if (rw == 1 && !authenticated) {
            answer = new byte[]{1};
        } else if (handler != null) {
            answer = handler.answer(rw, payload);
        } else if (rw == 1) {
            parameters.put(code, payload);
            answer = new byte[]{0};
        } else {
            answer = parameters.getOrDefault(code, new byte[0]);
        }
        notify(CGGattAttributes.SPIRIT_PARAM_RST, FrameCodec.paramFrame(rw, code, answer));
    }

    private void upgrade(byte[] frame) {
        int command = frame[0] & 0xFF;
        UpgradeHandler handler = upgrades.get(command);
        byte[] answer = handler != null && authenticated ? handler.answer(Arrays.copyOfRange(frame, 1, frame.length)) : new byte[]{0, 0};
        notify(CGGattAttributes.SPIRIT_UEUPGRADE, FrameCodec.commandFrame(command, answer));
    }

    /*
     * Firmware upgrade: a request [version(4), file length(3), package KB, frame length(2), force],
     * then per package a start [package no(2), size(4), offset(4)], its frames on
     * SPIRIT_UEUPGRADE_DATA and an end [package no(2), CRC16(2)]; then the MD5 of the whole file and
     * a restart, which installs the checked image. An image is sound when the CRC16 of all its bytes
     * (its own CRC16 appended low byte first) is 0.
     */
    private byte[] upgradeVersion = new byte[4];
    private int upgradeLength, packageNo, packageSize;
    private final ByteArrayOutputStream upgradeImage = new ByteArrayOutputStream();
    private boolean imageChecked;
    public volatile int restarts;

    private byte[] upgradeRequest(byte[] payload) {
        upgradeVersion = Arrays.copyOfRange(payload, 0, 4);
        upgradeLength = (payload[4] & 0xFF) << 16 | (payload[5] & 0xFF) << 8 | payload[6] & 0xFF;
        upgradeImage.reset();
        packageNo = 0;
        imageChecked = false;
        return new byte[]{1, 0, 0, 0, 0, 0, 0};                        // fresh upgrade from package 0
    }

    private byte[] packageStart(byte[] payload) {
        ByteBuffer start = ByteBuffer.wrap(payload);
        int number = start.getShort() & 0xFFFF;
        packageSize = start.getInt();
        if (number != packageNo || start.getInt() != upgradeImage.size()) {
            return new byte[]{0, 4};
        }
        synchronized (upgradePackage) {
            upgradePackage.clear();
        }
        return new byte[]{1, 0};
    }

    private byte[] packageEnd(byte[] payload) {
        ByteBuffer end = ByteBuffer.wrap(payload);
        if ((end.getShort() & 0xFFFF) != packageNo) {
            return new byte[]{0, 4};                                     // packet id
        }
        byte[] received;
        synchronized (upgradePackage) {
            received = new byte[upgradePackage.size()];
            for (int i = 0; i < received.length; i++) received[i] = upgradePackage.get(i);
        }
        if (received.length != packageSize) {
            return new byte[]{0, 3};                                     // data and package differ
        }
        if (crc16(received) != (end.getShort() & 0xFFFF)) {
            return new byte[]{0, 1};                                     // package CRC
        }
        upgradeImage.write(received, 0, received.length);
        packageNo++;
        return new byte[]{1, 0};
    }

    private byte[] imageCheck(byte[] md5) {
        byte[] image = upgradeImage.toByteArray();
        try {
            imageChecked = image.length == upgradeLength && crc16(image) == 0
                    && Arrays.equals(md5, MessageDigest.getInstance("MD5").digest(image));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        return new byte[]{(byte) (imageChecked ? 1 : 0), 0};
    }

    private void restartEcu() {
        restarts++;
        if (imageChecked) {
            softVersion = upgradeVersion;
            imageChecked = false;
        }
        notify(CGGattAttributes.SPIRIT_PARAM_RST, FrameCodec.paramFrame(1, 0, new byte[]{(byte) (authenticated ? 0 : 1)}));
    }

    /** CRC-16/MODBUS. */
    static int crc16(byte[] data) {
        int crc = 0xFFFF;
        for (byte b : data) {
            crc ^= b & 0xFF;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xA001 : crc >>> 1;
            }
        }
        return crc;
    }

    public static byte[] concat(byte[]... parts) {
        int size = 0;
        for (byte[] part : parts) size += part.length;
        byte[] all = new byte[size];
        int at = 0;
        for (byte[] part : parts) {
            System.arraycopy(part, 0, all, at, part.length);
            at += part.length;
        }
        return all;
    }

    private static UUID uuid(String value) {
        return UUID.fromString(value);
    }
}
