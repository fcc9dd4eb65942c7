/*
 * Checks RkFieldConverter's byte layouts by round-tripping model entities. entity2bytes encodes
 * fields big-endian at fixed offsets, and bytes2entity fills the instance it is given and returns
 * that same instance. The tests cover bit fields that share one flag word, unsigned versus signed
 * reading of two-byte values, and FieldConvertException for input one byte short.
 */
package com.garvatec.convert;

import com.garvatec.ble.toolbox.protocol.model.UpgradeEndPackage;
import com.garvatec.ble.toolbox.protocol.model.UpgradeRequestResult;
import com.garvatec.ble.toolbox.protocol.model.UpgradeStartPackage;
import com.garvatec.ble.toolbox.protocol.model.VehicleStatus;
import com.garvatec.convert.exception.FieldConvertException;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

public class RkFieldConverterTest {

    @Test
    public void vehicleStatusRoundTripKeepsBitFieldsSharingTheFlagWord() throws Exception {
        VehicleStatus status = new VehicleStatus();
        status.setVoltage(0x1234);
        status.setTotalMileage(0x01020304);
        status.setPercentageOfCharge(200);
        status.setCarStatus(3);
        status.setHorn(1);
        status.setFaultIndication(1);

        byte[] bytes = RkFieldConverter.entity2bytes(status);

        assertEquals(16, bytes.length);
        assertArrayEquals(new byte[]{0x12, 0x34}, new byte[]{bytes[0], bytes[1]});
        assertArrayEquals(new byte[]{1, 2, 3, 4}, new byte[]{bytes[8], bytes[9], bytes[10], bytes[11]});
        // flag word at 12-13, big-endian: bit 15 fault, bit 8 horn, bits 0-1 car status
        assertArrayEquals(new byte[]{(byte) 0x81, 0x03}, new byte[]{bytes[12], bytes[13]});

        VehicleStatus read = new VehicleStatus();
        assertSame(read, RkFieldConverter.bytes2entity(read, bytes));
        assertEquals(0x1234, read.getVoltage());
        assertEquals(0x01020304, read.getTotalMileage());
        assertEquals(200, read.getPercentageOfCharge());
        assertEquals(3, read.getCarStatus());
        assertEquals(1, read.getHorn());
        assertEquals(1, read.getFaultIndication());
        // brakeIndication was never set and shares the flag word, so 0 shows the other bits did
        // not spill into it.
        assertEquals(0, read.getBrakeIndication());
    }

    @Test
    public void shortIntFieldsAreMaskedAndReadUnsignedWhileShortFieldsKeepTheirSign() throws Exception {
        UpgradeEndPackage end = new UpgradeEndPackage();
        end.setPackageCRC((short) 0xBEEF);
        byte[] bytes = RkFieldConverter.entity2bytes(end);
        // 0xBEEF fills the low two bytes of a four-byte field and reads back as 48879, not as the
        // negative short it was set from.
        assertArrayEquals(new byte[]{0, 0, (byte) 0xBE, (byte) 0xEF}, bytes);
        assertEquals(0xBEEF, RkFieldConverter.bytes2entity(new UpgradeEndPackage(), bytes).getPackageCRC());

        UpgradeRequestResult result = RkFieldConverter.bytes2entity(new UpgradeRequestResult(),
                new byte[]{9, 1, (byte) 0xFF, (byte) 0xFE, 0, 0, 1, 0});
        assertEquals(1, result.getResult());
        // 0xFFFE read into a short field gives -2, while the bytes 1, 0 of the next field give
        // 256.
        assertEquals(-2, result.getUpgradePackageNo());
        assertEquals(256, result.getDownloadedFileSize());
    }

    @Test(expected = FieldConvertException.class)
    public void tooShortInputFails() throws Exception {
        UpgradeStartPackage start = new UpgradeStartPackage();
        start.setDownloadFileSize(1);
        byte[] bytes = RkFieldConverter.entity2bytes(start);
        // Dropping the last byte of a valid encoding must raise FieldConvertException instead of
        // leaving a field partly filled.
        RkFieldConverter.bytes2entity(new UpgradeStartPackage(), java.util.Arrays.copyOf(bytes, bytes.length - 1));
    }
}
