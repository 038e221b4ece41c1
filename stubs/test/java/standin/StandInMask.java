// Stands in for the PuriCare mask, the Bluetooth LE device the app registers and talks to, behind Robolectric's
// Bluetooth shadows. While switched on it advertises to the phone's LE scans every half second; it accepts the app's
// GATT connection with the NUS service (TX 6a400002 written by the app, RX 6a400003 notified by the mask) and the
// module service (sensor ef680103), and answers each frame written on TX from its own state: GET 501 → ACK with a
// snapshot, SET → ACK, then a REPORT of what changed.
// Frames with a bad CRC are ignored. Tests switch it off (out of range: no adverts, its links dropped, a connection
// attempt fails after 30 s), make it refuse connections, or make it report a change of power, battery, breath or filter.
// During a firmware update it answers the app's 0xA5 frames (below) and keeps the images written to it.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.robolectric.shadow.api.Shadow;

public class StandInMask {
    public static final UUID NUS = UUID.fromString("6a400001-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID TX = UUID.fromString("6a400002-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID RX = UUID.fromString("6a400003-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    static final UUID DESCRIPTION = UUID.fromString("00002901-0000-1000-8000-00805f9b34fb");
    static final UUID MODULE = UUID.fromString("ef680100-9b35-4933-9b10-52ffa9740042");
    static final UUID SENSOR = UUID.fromString("ef680103-9b35-4933-9b10-52ffa9740042");
    static final int SET = 0x01, GET = 0x02, REPORT = 0x04, ACK = 0x10;

    public final String address;
    public final String name = "PuriCare Mask";
    public int power = 1, fanMode = 2, mic = 2, batteryCharge = 0, batteryPercent = 80, filterRemain = 150, filterMax = 180;
    /** Items 917, 918, 919 of each version: major, minor, build, revision, variant. */
    public byte[] versionMain = {1, 0, 1, 4, 'A'}, versionEeprom = {1, 0, 1, 4, 'A'}, versionBle = {1, 0, 0, 3, 'A'};
    public boolean registrationMode, switchedOn, refusesConnections;

    final List<BluetoothGatt> links = new ArrayList<>();
    final Handler air = new Handler(Looper.getMainLooper());
    final Runnable advertising = this::advertise;

    public StandInMask(String address) {
        this.address = address;
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::connect);
    }

    public StandInMask switchOn() {
        switchedOn = true;
        air.removeCallbacks(advertising);
        air.post(advertising);
        return this;
    }

    public void switchOff() {
        switchedOn = false;
        for (BluetoothGatt gatt : links) {
            ShadowMaskGatt link = Shadow.extract(gatt);
            air.post(() -> link.notifyDisconnection(address));
        }
        links.clear();
    }

    void advertise() {
        if (!switchedOn) {
            return;
        }
        BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        if (scanner != null) {
            // flags | manufacturer data: company, registration flag (byte 7 of the record), 0 | complete local name
            ByteArrayOutputStream adv = new ByteArrayOutputStream();
            adv.write(new byte[]{2, 0x01, 0x06, 5, (byte) 0xFF, (byte) 0xC4, 0x00, (byte) (registrationMode ? 4 : 0), 0,
                    (byte) (name.length() + 1), 0x09}, 0, 11);
            adv.write(name.getBytes(), 0, name.length());
            ScanResult result = new ScanResult(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address),
                    ScanRecord.parseFromBytes(adv.toByteArray()), -60, SystemClock.elapsedRealtimeNanos());
            for (ScanCallback callback : new ArrayList<>(shadowOf(scanner).getScanCallbacks())) {
                callback.onScanResult(1, result);
            }
        }
        air.postDelayed(advertising, 500);
    }

    /** The phone's connectGatt: the NUS service is offered, and the link comes up unless the mask is off or refuses. */
    void connect(BluetoothGatt gatt) {
        ShadowMaskGatt link = Shadow.extract(gatt);
        BluetoothGattService nus = new BluetoothGattService(NUS, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        nus.addCharacteristic(new BluetoothGattCharacteristic(TX, BluetoothGattCharacteristic.PROPERTY_WRITE,
                BluetoothGattCharacteristic.PERMISSION_WRITE));
        link.rx = new BluetoothGattCharacteristic(RX, BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ);
        link.rx.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        nus.addCharacteristic(link.rx);
        link.addDiscoverableService(nus);
        link.allowCharacteristicNotification(link.rx);
        // the module service: its sensor characteristic notifies, and has a read-only description beside its CCCD
        BluetoothGattService module = new BluetoothGattService(MODULE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic sensor = new BluetoothGattCharacteristic(SENSOR, BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ);
        sensor.addDescriptor(new BluetoothGattDescriptor(DESCRIPTION, BluetoothGattDescriptor.PERMISSION_READ));
        sensor.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        module.addCharacteristic(sensor);
        link.addDiscoverableService(module);
        link.allowCharacteristicNotification(sensor);
        link.mask = this;
        // out of range, the phone gives up after 30 s
        air.postDelayed(() -> {
            if (link.isClosed()) {
                return;
            } else if (switchedOn && !refusesConnections) {
                links.add(gatt);
                link.notifyConnection(address);
            } else {
                link.getGattCallback().onConnectionStateChange(gatt, 133, BluetoothProfile.STATE_DISCONNECTED);
            }
        }, switchedOn ? 0 : 30000);
    }

    /** A frame the app wrote on TX. */
    void receive(BluetoothGatt gatt, byte[] frame) {
        int n = frame.length;
        if (n > 0 && frame[0] == (byte) 0xA5) {
            receiveUpdate(gatt, frame);
            return;
        }
        if (n < 11 || frame[0] != 4 || crc16(frame, n - 2) != ((frame[n - 2] & 0xFF) << 8 | (frame[n - 1] & 0xFF))) {
            return;
        }
        int type = frame[6];
        ByteArrayOutputStream reports = new ByteArrayOutputStream();
        for (int bit = 9 * 8; bit < (9 + frame[8]) * 8; ) {
            int item = bits(frame, bit, 10), size = bits(frame, bit + 10, 2), value = bits(frame, bit + 12, 8 * size + 4);
            bit += 16 + 8 * size;
            if (type == GET && item == 501) {
                notify(gatt, frame(ACK, snapshot()));
            } else if (type == SET && item == 503) {
                power = value;
                reports.write(item(503, power), 0, 2);
            } else if (type == SET && item == 505) {
                fanMode = value;
                reports.write(item(505, fanMode), 0, 2);
            } else if (type == SET && item == 975) {
                mic = value;
                reports.write(item(985, mic), 0, 2);
            } else if (type == SET && item == 970 && value == 1) {
                checkBreath();
            } else if (type == SET && item == 701 && value == 1) { // filter replaced: a full filter again
                filterRemain = filterMax;
                byte[] remain = item(853, filterRemain);
                reports.write(remain, 0, remain.length);
            }
        }
        if (type == SET) {
            notify(gatt, frame(ACK, new byte[0]));
            if (reports.size() > 0) {
                notify(gatt, frame(REPORT, reports.toByteArray()));
            }
        }
    }

    // Firmware update over the UART (0xA5 frames) -----------------------------------------------------------------

    /** The OTA requests received, as "request target" in hex; the image written to each target (0x29 MAIN, 0x2A EEPROM). */
    public final List<String> updateRequests = new ArrayList<>();
    public final Map<Integer, ByteArrayOutputStream> images = new HashMap<>();
    public boolean answersUpdates = true;

    /**
     * A5 | length (2) | request | target | address (4) | data | CRC. ERASE (2) empties the target's image, WRITE (4)
     * appends its data, CHECKSUM (6) carries the CRC-16 of the image (wrong: no answer). Each frame with a good CRC is
     * answered by its first 9 bytes as an 11-byte frame (length 00 0B, new CRC).
     */
    void receiveUpdate(BluetoothGatt gatt, byte[] frame) {
        int n = frame.length;
        if (!answersUpdates || n < 11 || crc16(frame, n - 2) != ((frame[n - 2] & 0xFF) << 8 | (frame[n - 1] & 0xFF))) {
            return;
        }
        int request = frame[3], target = frame[4];
        updateRequests.add(String.format("%02x %02x", request, target));
        if (request == 2) {
            images.put(target, new ByteArrayOutputStream());
        } else if (request == 4) {
            images.get(target).write(frame, 9, n - 11);
        } else if (request == 6) {
            byte[] image = images.get(target).toByteArray();
            if (crc16(image, image.length) != ((frame[9] & 0xFF) << 8 | (frame[10] & 0xFF))) {
                return;
            }
        }
        byte[] reply = Arrays.copyOf(frame, 11);
        reply[1] = 0;
        reply[2] = 11;
        int crc = crc16(reply, 9);
        reply[9] = (byte) (crc >> 8);
        reply[10] = (byte) crc;
        notify(gatt, reply);
    }

    /** The GET ALL answer: every item of the mask's state, the three versions last. */
    byte[] snapshot() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] item : new byte[][]{item(854, filterMax), item(853, filterRemain), item(503, power), item(505, fanMode),
                item(985, mic), item(623, 2, batteryCharge << 8 | batteryPercent)}) {
            out.write(item, 0, item.length);
        }
        byte[][] versions = {versionMain, versionEeprom, versionBle};
        for (int i = 0; i < 3; i++) {
            byte[] v = versions[i];
            out.write(item(917, 2, (v[0] & 0xFF) << 8 | (v[1] & 0xFF)), 0, 4);
            out.write(item(918, 2, (v[2] & 0xFF) << 8 | (v[3] & 0xFF)), 0, 4);
            out.write(item(919, 2, (v[4] & 0xFF) << 8 | new int[]{0x29, 0x2A, 0x2D}[i]), 0, 4);
        }
        return out.toByteArray();
    }

    public void reportBattery(int charge, int percent) {
        batteryCharge = charge;
        batteryPercent = percent;
        report(item(623, 2, charge << 8 | percent));
    }

    public void reportPower(int on) {
        power = on;
        report(item(503, on));
    }

    public void reportBreath(int count, int flux) {
        report(item(977, count), item(978, flux));
    }

    public void reportFilter(int remain, int max) {
        filterRemain = remain;
        filterMax = max;
        report(item(854, max), item(853, remain));
    }

    /** Breath check (SET 970 = 1): 15 pressure reports, one a second, items 971-974 in turn. */
    void checkBreath() {
        for (int second = 0; second < 15; second++) {
            int pa = breathPressure(second), type = 971 + second % 4;
            // L = 0: 4-bit unsigned; otherwise L = 2: signed int16, little-endian
            byte[] item = pa >= 0 && pa < 0x10 ? item(type, 0, pa) : item(type, 2, (pa & 0xFF) << 8 | (pa >> 8 & 0xFF));
            air.postDelayed(() -> report(item), 1000L * second);
        }
    }

    /** The pressure in Pa at that second of a breath check: in (below zero) and out, deeper as the fan runs faster. */
    public int breathPressure(int second) {
        return 5 * fanMode * new int[]{-1, -2, 1, 2}[second % 4];
    }

    void report(byte[]... items) {
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        for (byte[] item : items) {
            payload.write(item, 0, item.length);
        }
        for (BluetoothGatt gatt : links) {
            notify(gatt, frame(REPORT, payload.toByteArray()));
        }
    }

    void notify(BluetoothGatt gatt, byte[] frame) {
        air.post(() -> {
            ShadowMaskGatt link = Shadow.extract(gatt);
            if (link.isConnected() && !link.isClosed()) {
                link.rx.setValue(frame);
                link.getGattCallback().onCharacteristicChanged(gatt, link.rx);
            }
        });
    }

    /** 04 | header 00 00 00 65 | version 02 | type | option 00 | n | payload | CRC-16/XMODEM, big-endian. */
    static byte[] frame(int type, byte[] payload) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{4, 0, 0, 0, 0x65, 2, (byte) type, 0, (byte) payload.length}, 0, 9);
        out.write(payload, 0, payload.length);
        int crc = crc16(out.toByteArray(), out.size());
        out.write(crc >> 8);
        out.write(crc);
        return out.toByteArray();
    }

    static byte[] item(int type, int value) {
        return item(type, value < 0x10 ? 0 : value < 0x1000 ? 1 : 2, value);
    }

    /** type: 10 bits | L: 2 bits | value: 8·L + 4 bits, big-endian, 2 + L bytes. */
    static byte[] item(int type, int size, int value) {
        long bits = (long) type << (6 + 8 * size) | (long) size << (4 + 8 * size) | value;
        byte[] item = new byte[2 + size];
        for (int i = item.length - 1; i >= 0; i--, bits >>= 8) {
            item[i] = (byte) bits;
        }
        return item;
    }

    static int bits(byte[] bytes, int from, int count) {
        int value = 0;
        for (int i = from; i < from + count; i++) {
            value = value << 1 | (bytes[i >> 3] >> (7 - (i & 7)) & 1);
        }
        return value;
    }

    static int crc16(byte[] bytes, int length) {
        int crc = 0;
        for (int i = 0; i < length; i++) {
            crc ^= (bytes[i] & 0xFF) << 8;
            for (int k = 0; k < 8; k++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1 ^ 0x1021) & 0xFFFF : crc << 1 & 0xFFFF;
            }
        }
        return crc;
    }
}
