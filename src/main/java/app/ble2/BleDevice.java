/*
 * Represents one paired BLE device. It owns a BleGattManager and a DeviceHolder callback, turns
 * commands into framed packets that end in a CRC, and decodes incoming frames into typed items
 * that it passes to a listener set shared by every instance. Outgoing commands are built as bit
 * strings: a 10-bit item type, a 2-bit length code and a value. binaryToBytes packs them into
 * bytes and sendCommand wraps them in a frame. Incoming frames reach onDataChanged, which strips
 * the header, checks the CRC in some cases and calls parseData repeatedly to peel items off the
 * payload. parseData fills per-frame state (log, valueList, noticeState, event) and writes rows to
 * DeviceDatabase; onDataChanged then stores any finished BleEvent, fires summary callbacks and
 * clears that state. sendCommand returns false until init() has created the GATT manager, either
 * from the constructor or lazily from connect(); close() drops the manager so the next connect()
 * builds a new one.
 */
package app.ble2;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.lge.puricarewearable.Application.Application;
import com.lge.puricarewearable.R;

import app.data.DatabaseManager;
import app.database.DeviceDatabase;
import app.data.event.BleEvent;
import app.data.model.Device;
import app.device.callback.BaseCallback;
import app.device.callback.DeviceEventListener;
import app.device.model.DeviceInfo;
import app.device.model.ScanState;
import app.settings.AppPreferences;
import app.settings.StateFlags;
import app.util.Analytics;
import app.util.Logger;
import app.util.NotificationHelper;
import common.util.AppUtils;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Fields that are static (listeners, currentAddress) are shared by all instances. Everything else
 * describes one device and the frame currently being decoded.
 */
public class BleDevice {
    public BleGattManager gattItem;
    public final String tag = BleDevice.class.getSimpleName();
    /**
     * A static set, so every listener receives callbacks from every device instance. The
     * ConcurrentHashMap backing gives weakly consistent iterators, so listeners can be added or
     * removed while a frame is being dispatched without a ConcurrentModificationException.
     */
    public static Set<DeviceEventListener> listeners = Collections.newSetFromMap(new ConcurrentHashMap<DeviceEventListener, Boolean>());
    public BaseCallback callback;
    public String address, deviceName, displayName = "";
    public Context context;
    /**
     * Ten RSSI slots, which resetValues fills with -100.
     */
    public int[] rssiHistory = new int[10];

    /**
     * Collects item type names and values while one frame is parsed. It is appended to the frame
     * log in onDataChanged and then emptied.
     */
    public String log = "";
    /**
     * Values of the items decoded in the current frame. onDataChanged clears it after each frame.
     */
    public List<Integer> valueList = new ArrayList<>();
    /**
     * Only non-null while a large ACK or REPORT frame (payload over 50 bytes) is being decoded.
     * parseData copies item values into it, and onDataChanged stores it and then sets it back to
     * null.
     */
    public BleEvent event;
    public Application app;

    public ScanState status = new ScanState();
    /**
     * Static, so it holds the address of the most recently constructed device, not of this
     * instance.
     */
    public static String currentAddress;
    public boolean registerMode = false;
    public boolean waiting = false;

    /**
     * The field is copied to a local first, so a close() that nulls it between the null check and
     * the call cannot cause a NullPointerException here.
     */
    public boolean isReady() {
        BleGattManager gattItem = this.gattItem;
        return (gattItem != null && gattItem.isServiceReady());
    }

    /**
     * Reads the static connectionState of BleGattManager, which is one value for the class and not
     * one per device. A missing gattItem always reports not connected.
     */
    public boolean isConnected() {
        if (gattItem != null) {
            Logger.info(tag, "BleItem getIsConnected : state=" + BleGattManager.connectionState);
            return (BleGattManager.connectionState == BluetoothProfile.STATE_CONNECTED);
        }
        return false;
    }

    /**
     * Builds the display names from the stored nickname and then calls init(). On Android 12 and
     * later, a missing BLUETOOTH_CONNECT permission returns before init(), which leaves deviceName
     * null and gattItem unset; connect() later creates the manager on demand.
     */
    public BleDevice(Context context, BluetoothDevice device, int deviceVersion) {
        this.context = context;
        app = (Application) context.getApplicationContext();
        currentAddress = device.getAddress();
        this.address = device.getAddress();
        noticeState = new StateFlags();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            int permissionCheck = ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }

        device.getUuids();

        // Uses the first two and last two hex digits of the colon-free address. For example,
        // AA:BB:CC:DD:EE:FF becomes AABBCCDDEEFF, giving "AAFF", so the display name is
        // "nickname-AAFF".
        String plainAddress = this.address.replaceAll(":", "");
        String shortAddress = plainAddress.substring(0, 2) + plainAddress.substring(plainAddress.length() - 2, plainAddress.length());

        DeviceDatabase deviceDatabase = DeviceDatabase.getInstance(context);
        Device deviceInfo = deviceDatabase.getDevice(device.getAddress());

        // A device already in the database keeps its nickname. Otherwise the srt_name_pre string
        // resource serves as both the name and the display-name prefix.
        if (deviceInfo != null) {
            this.deviceName = deviceInfo.nickname;
            this.displayName = new StringBuilder().append(deviceInfo.nickname).append("-").append(shortAddress).toString();
        } else {
            this.deviceName = this.context.getString(R.string.srt_name_pre);
            this.displayName = this.context.getString(R.string.srt_name_pre) + "-" + shortAddress;
        }

        // Only deviceName gets the fallback; displayName keeps the empty prefix, as in "-AAFF".
        if (this.deviceName.equals("")) {
            this.deviceName = "Unknown device";
        }

        init();
    }

    public BleDevice() {
    }

    /**
     * Marks every RSSI slot as -100, so old readings from a previous connection are not mixed with
     * new ones.
     */
    public void resetValues() {
        for (int i = 0; i < 10; i++) {
            rssiHistory[i] = -100;
        }
    }

    /**
     * The callback has to exist before BleGattManager is created, because the manager receives it
     * in its constructor. Calling init() again replaces both objects and resets the RSSI history.
     */
    public final void init() {
        Logger.debug(tag, "bleItem init call");

        callback = new DeviceHolder(this);
        gattItem = new BleGattManager(context, callback);
        resetValues();
    }

    public void removeRxListener(DeviceEventListener listener) {
        Logger.debug(tag, "removeBleRxListener");

        listeners.remove(listener);
    }

    /**
     * Repeated registration of the same listener is ignored, so each listener gets each callback
     * once.
     */
    public void addRxListener(DeviceEventListener listener) {
        Logger.debug(tag, "addBleRxListener");

        if (listeners.contains(listener)) {
            return;
        }
        Logger.debug(tag, "addBleRxListener not contains so added");
        listeners.add(listener);
    }

    /**
     * Stops the connection and forgets the manager. The inner catch absorbs failures such as a
     * missing connection thread, so this.gattItem is still nulled, and a later connect() rebuilds
     * everything through init().
     */
    public void close() {

        try {
            disconnect();
            BleGattManager gattItem = this.gattItem;
            if (gattItem != null) {
                try {
                    // stopRequested is set before the disconnect and the interrupt, so the
                    // connection thread can see it and stop instead of reconnecting.
                    gattItem.stopRequested = true;
                    gattItem.disconnect();
                    gattItem.connectionThread.interrupt();
                    gattItem.connectionThread = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            this.gattItem = null;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Works on a local copy of the field, so it does nothing when close() has already dropped the
     * manager.
     */
    public void disconnect() {
        BleGattManager gattItem = this.gattItem;
        if (gattItem != null) {
            gattItem.disconnect();
        }
    }

    // The breath check's disconnected slot: the mask is gone and its measurement with it, nothing is left to stop.
    public void stop() {
    }

    /**
     * Reset to inactive at the start of every frame. An IDU_NOTI_PROPERTY item sets it, which
     * makes onDataChanged call onCmdFuncSync after parsing.
     */
    public StateFlags noticeState;

    /**
     * Expects a frame laid out as address length, address bytes, version, message type, option,
     * payload length, payload, then two CRC bytes. The same layout is produced by sendCommand,
     * with the header bytes in the address slot.
     */
    public final void onDataChanged(byte[] rxData) {
        int index = 0;

        byte addrLen = rxData[index++];
        Logger.info(tag, "onDataChanged__ #### addr_len " + addrLen);

        byte[] deviceAddress = new byte[addrLen];
        System.arraycopy(rxData, index, deviceAddress, 0, addrLen);
        index += addrLen;

        byte version = rxData[index++];

        byte msgType = rxData[index++];
        byte msgOption = rxData[index++];

        // The payload length is read as a signed byte, so the lengths handled here are 0 to 127;
        // the payload copy does not include the trailing CRC.
        byte dataLen = rxData[index++];
        byte[] data = new byte[dataLen];
        System.arraycopy(rxData, index, data, 0, dataLen);

        // Cleared per frame, so a notification item from an earlier frame cannot trigger
        // onCmdFuncSync again.
        noticeState.active = false;

        if (msgType == SET_REQ) {
            Logger.warn(tag, "onDataChanged " + ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> RX :  SET");
        } else if (msgType == GET_REQ) {
            Logger.warn(tag, "onDataChanged " + ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> RX :  GET");
        } else if (msgType == (byte) 0x10) {
            Logger.warn(tag, "onDataChanged " + ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> RX :  ACK");

            // An ACK (0x10, labelled ACK by getMsgTypeName) with an empty payload confirms a SET,
            // so listeners get onCmdSet.
            if (dataLen == 0) {
                for (DeviceEventListener listener : listeners)
                    listener.onCmdSet();
            }
        } else if (msgType == NTF_RES) {
            Logger.warn(tag, "onDataChanged " + ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> RX :  REPORT");
        }

        // Only ACK frames with more than 20 payload bytes are CRC-checked; all other frames go
        // straight to parsing.
        if (msgType == (byte) 0x10) {
            if (dataLen > 20) {
                // The CRC covers every byte except the last two, because those two carry the
                // checksum.
                byte[] calsum_buf = new byte[rxData.length - 2];

                for (int ii = 0; ii < rxData.length - 2; ii++) {
                    calsum_buf[ii] = rxData[ii];
                }

                int calcCheckSum = crc16(calsum_buf);
                String checkSum = String.format("%04x", calcCheckSum);
                byte[] byteArray = AppUtils.hexToBytes(checkSum);

                // The high byte of the computed CRC is compared with the second-to-last frame byte
                // and the low byte with the last. A mismatch drops the whole frame before any item
                // is parsed or any listener is told.
                if (rxData[rxData.length - 1] != byteArray[1] || rxData[rxData.length - 1 - 1] != byteArray[0]) {
                    Logger.warn(tag, "onDataChanged " + ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> RX :  CheckSum Fail");
                    return;
                }
            }
        }

        // Only ACK and REPORT frames with a payload carry items; SET and GET frames just fall
        // through to the frame log below.
        if ((msgType == (byte) 0x10 || msgType == NTF_RES) && dataLen > 0) {
            byte[] remaining = new byte[data.length];

            ConnectionState result = new ConnectionState();

            // Only large payloads start a BleEvent. parseData then fills it item by item, and it
            // is stored after the loop.
            if (dataLen > 50) {
                event = new BleEvent(address, app.key);
            }

            int count = 0;

            // Each pass decodes the item at the front of data; parseData reports its byte length
            // and whether bits remain. For example, a 6-byte payload holding three 2-byte items
            // ends with count 3.
            do {
                try {
                    result = parseData(data, msgType);
                } catch (Exception e) {
                    e.printStackTrace();
                    // A parsing exception ends the loop. The frame is still logged, and the failed
                    // pass is still counted.
                    result.hasMore = false;
                }
                count++;

                Logger.info(tag, "Device : " + address + ", parsing count = " + (count - 1));

                if (!result.hasMore) break;

                // each parsed item is cut off the front of the remaining data
                int consumed = result.length;

                // Shrinks the payload by the bytes just consumed. The next parseData therefore
                // always starts at bit 0 of the next item.
                dataLen -= consumed;

                remaining = new byte[dataLen];

                System.arraycopy(data, consumed, remaining, 0, remaining.length);

                data = remaining;
            } while (true);

            Logger.info(tag, "Total Parsing Data  count : " + count + ", address : " + address);

            // An ACK that held at least six items is treated as the answer to requestAllData, and
            // listeners get onCmdGetAll.
            if (msgType == (byte) 0x10) {
                if (count >= 6) {
                    for (DeviceEventListener listener : listeners) {
                        listener.onCmdGetAll();
                    }
                }
            }

            // Writes the collected item values as one DEVICE_GET_ALL row, using the session key
            // taken from Application when the event was created.
            if (event != null) {
                DeviceDatabase deviceDatabase = DeviceDatabase.getInstance(context);
                ContentValues values = new ContentValues();
                values.put("address", event.address);
                values.put("key", event.key);
                values.put("data503", event.data503);
                values.put("data545", event.data545);
                values.put("data853", event.data853);
                values.put("data854", event.data854);
                values.put("data684", event.data684);
                values.put("data623", event.data623);
                values.put("data994", event.data994);
                values.put("data1001", event.data1001);
                values.put("data993", event.data993);
                values.put("data1003", event.data1003);
                values.put("data1011", event.data1011);
                values.put("data1017", event.data1017);
                values.put("data1018", event.data1018);
                values.put("data1019", event.data1019);
                values.put("data1020", event.data1020);
                values.put("data998", event.data998);
                values.put("data1015", event.data1015);
                values.put("data1016", event.data1016);
                values.put("data992", event.data992);
                values.put("data988", event.data988);
                values.put("data987", event.data987);
                values.put("data986", event.data986);
                values.put("data981", event.data981);
                values.put("data982", event.data982);
                values.put("data985", event.data985);
                values.put("data984", event.data984);
                values.put("data983", event.data983);
                values.put("create_date", System.currentTimeMillis());
                values.put("version_main", event.versionMain);
                values.put("version_eeprom", event.versionEeprom);
                values.put("version_ble", event.versionBle);
                values.put("version_unknown", event.versionUnknown);
                deviceDatabase.insertData("DEVICE_GET_ALL", values);

                DatabaseManager databaseManager = DeviceDatabase.getInstance(context);

                String[] whereArgs = {address};

                // Marks the DEVICES row for this address as updated now and sets
                // update_failed_date to -1.
                ContentValues values1 = new ContentValues();
                values1.put("update_date", System.currentTimeMillis());
                values1.put("update_failed_date", -1);

                SQLiteDatabase database = databaseManager.getDatabase();
                database.update(
                        "DEVICES",
                        values1,
                        "address=?",
                        whereArgs
                );

                for (DeviceEventListener listener : listeners) {
                    listener.onDeviceUpdated(event);
                }

                // Cleared after storing, so the next frame only fills a new event if it is large
                // enough.
                event = null;
            }

            // After a full ACK, isSpecial takes the connected flag that DeviceRegistry holds for
            // this address. It stays unchanged if the registry does not know the device.
            if (msgType == (byte) 0x10) {
                if (count >= 6) {
                    DeviceRegistry repository = DeviceRegistry.getInstance(context.getApplicationContext());
                    DeviceInfo deviceInfo = repository.findDevice(this.address);
                    if(deviceInfo != null){
                        isSpecial = deviceInfo.connected;

                    }
                }
            }

            // Set during parsing by an IDU_NOTI_PROPERTY item.
            if (noticeState.active) {
                for (DeviceEventListener listener : listeners) {
                    listener.onCmdFuncSync(noticeState);
                }
            }
        }

        // Every frame is logged, including ones that were not parsed. The log holds the message
        // type name, the whole frame as unspaced hex, and the type and value text gathered by
        // parseData.
        String str = ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> RX :  " + getMsgTypeName(msgType) + AppUtils.toSpacedHex(rxData).replaceAll(" ", "") + "\n";

        str = str + log + "\n";

        Logger.warn(tag, "onDataChanged " + str);

        for (DeviceEventListener listener : listeners) {
            listener.onFrameLog(str);
        }
        // Resets the per-frame accumulators for the next frame.
        log = "";
        valueList.clear();
    }

    /**
     * Returns a padded label such as " (ACK) " for 0x10 (16); any type not listed gives an empty
     * string.
     */
    public final String getMsgTypeName(byte type) {
        Logger.info(tag, "onDataChanged #### getStrMsyType type : " + type);

        String msgTypeName = "";
        if (type == SET_REQ) {
            msgTypeName = " (SET) ";
        } else if (type == GET_REQ) {
            msgTypeName = " (GET) ";
        } else if (type == NTF_RES) {
            msgTypeName = " (REPORT) ";
        } else if (type == 16) {
            msgTypeName = " (ACK) ";
        }
        return msgTypeName;
    }

    /**
     * The payload is the 10-bit IDU_GET_ALL type followed by "00" and the 4-bit value 2. For
     * example, 501 gives "0111110101", and with "000010" appended the 16 bits pack into 0x7D 0x42.
     */
    public boolean requestAllData() {
        Logger.debug(tag, "@@@@@@@  2222222 cmdGet appBackgroundCheck cmdGet ");
        StringBuilder binary = new StringBuilder();
        //order data_type(10bit)
        binary.append(toBinary10(IDU_GET_ALL));
        binary.append(appendBinary4("00", 2));
        byte[] dataBytes = binaryToBytes(binary.toString());
        if (dataBytes != null) {
            return sendCommand(GET_REQ, dataBytes, IDU_GET_ALL);
        } else
            return false;
    }

    public boolean connect() {
        return connect(null, false);
    }

    /**
     * Creates the manager on demand, so it works after close() or after a constructor that
     * returned early; the connection itself is started by BleGattManager.connectDevice.
     */
    public boolean connect(BleGattManager.ConnectionListener listener, boolean isDeviceClickForce) {
        Logger.warn(tag, "bleGattCommItem = " + gattItem);
        if (gattItem != null) {
            Logger.warn(tag, "Try to connect to " + deviceName + "(" + address + ")");
        } else {
            init();
        }
        return gattItem.connectDevice(address, listener);
    }

    /**
     * Message-type bytes used in both directions. ACK (0x10) is only received and is written as a
     * literal.
     */
    public static final byte SET_REQ = (byte) 0x01; //Set Request
    public static final byte GET_REQ = (byte) 0x02; //Get Request
    public static final byte NTF_RES = (byte) 0x04; //Notify Response

    /**
     * Byte-wise, table-free CRC-16 over the CCITT polynomial, starting from 0. Each step swaps the
     * register bytes, XORs in the next byte and folds the shifted bits back in. The result is
     * masked to 16 bits, so "%04x" always gives exactly four hex digits.
     */
    public static int crc16(byte[] source) {
        int crc = 0;
        for (int i = 0; i < source.length; i++) {
            int value = source[i] & 0xFF;
            crc = ((crc << 8) | (crc >>> 8));
            crc &= 0xFFFF;
            crc ^= value;
            crc ^= ((crc & 0xFF) >> 4);
            crc ^= (crc << 12) & 0xFFFF;
            crc ^= ((crc & 0xFF) << 5) & 0xFFFF;
        }
        crc &= 0xFFFF;
        return crc;
    }

    /**
     * Reads the binary text as a decimal number to zero-pad it to ten digits. This works only for
     * 0 to 1023: for example, 503 gives "111110111", then "0111110111". Larger or negative inputs
     * make Integer.valueOf throw.
     */
    public static String toBinary10(int iTemp) {
        return String.format("%010d", Integer.valueOf(Integer.toBinaryString(iTemp)));
    }

    /**
     * Appends the value as a 4-digit binary field, so it holds 0 to 15. For example, ("00", 1)
     * gives "000001"; a negative value makes Integer.valueOf throw.
     */
    public static String appendBinary4(String strTemp, int iTemp) {
        return new StringBuilder(strTemp).append(String.format("%04d", Integer.valueOf(Integer.toBinaryString(iTemp)))).toString();
    }

    /**
     * Returns null unless the length is a multiple of 8; callers then send nothing. Each
     * 8-character group becomes one byte, most significant bit first, for example
     * "0111110111000001" gives 0x7D 0xC1.
     */
    public static byte[] binaryToBytes(String data) {
        if (data.length() % 8 != 0) {
            System.out.println("Cannot convert binary string to byte[], because of the input length. '" + data + "' % 8 != 0");
            return null;
        }
        byte[] bytes = new byte[data.length() / 8];
        int i = 0;
        StringBuilder sb = new StringBuilder(data);
        int j = 0;
        while (j < sb.length()) {
            int block = Math.min(j + 8, sb.length());
            bytes[i] = (byte) Integer.parseInt(sb.substring(j, block), 2);
            j += 8;
            i++;
        }
        return bytes;
    }

    /**
     * Expects at least 12 bits. It drops the first 4 bits, reads the next 8 as the first byte and
     * the rest as the second, and returns them in reverse order as zero-padded hex. For example,
     * "0000"+"00010010"+"00110100" gives "12" and "34", returning "3412".
     */
    public static String binaryToHexLE(String data) {
        data = data.substring(4, data.length());

        String first = Integer.toHexString(Integer.parseInt(data.substring(0, 8), 2));
        String second = Integer.toHexString(Integer.parseInt(data.substring(8, data.length()), 2));

        first = first.length() < 2 ? "0" + first : first;
        second = second.length() < 2 ? "0" + second : second;

        return second + first;
    }

    /**
     * Builds the header length, header bytes, VERSION, message type, a zero option byte, the
     * payload length and the payload. All lengths are single bytes, because
     * ByteArrayOutputStream.write keeps only the low 8 bits.
     */
    public final boolean sendCommand(byte msgType, byte[] data, int dataType) {
        boolean result = false;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        baos.write(BleGattManager.HEADER_BYTES.length);
        for (byte b : BleGattManager.HEADER_BYTES) {
            baos.write(b);
        }
        baos.write(VERSION);
        baos.write(msgType);
        baos.write(0x00);
        baos.write(data.length);
        for (byte b : data) {
            baos.write(b);
        }
        Logger.debug(tag, "sendCommand DATA = " + toBitString(data));


        byte[] binaryData = baos.toByteArray();
        // The CRC covers everything written so far, which matches how onDataChanged checks all
        // bytes but the last two.
        int nCheckSum = crc16(binaryData);

        String checkSum = String.format("%04x", nCheckSum);
        byte[] byteArray = AppUtils.hexToBytes(checkSum);

        // The two checksum bytes go out in the order hexToBytes returns them, which is the order
        // onDataChanged compares them in.
        for (byte b : byteArray) {
            baos.write(b);
        }

        byte[] byteWrite = baos.toByteArray();

        String frameHex = AppUtils.toSpacedHex(byteWrite).replaceAll(" ", "");

        Logger.warn(tag, ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> sendCommand TX :" + getMsgTypeName(msgType) + frameHex + getTypeName(dataType) + "\n");


        // Without a manager, for example after close(), the frame is logged but not sent, and the
        // method returns false.
        BleGattManager gattItem = this.gattItem;
        if (gattItem != null) {
            result = gattItem.sendData(byteWrite, getTypeName(dataType));
        }

        return result;
    }

    /**
     * Linear search of the parallel INFO_TYPE and INFO_TYPE_NAME arrays. Types not listed, such as
     * 977 or IDU_NOTI_PROPERTY, give an empty label.
     */
    public static String getTypeName(int dataType) {
        String typeName = "";
        for (int ii = 0; ii < INFO_TYPE.length; ii++) {
            if (INFO_TYPE[ii] == dataType) {
                typeName = INFO_TYPE_NAME[ii];
                break;
            }
        }
        return typeName;
    }

    public boolean stateFlag = false;
    public boolean powerOn = false;
    public boolean isSpecial = false;

    /**
     * Decodes the single item at the start of data. It handles the item's side effects (listener
     * calls, database rows, preferences, notifications), copies its value into event when one
     * exists, and returns its byte length and whether more bits follow.
     */
    public final ConnectionState parseData(byte[] data, byte msgType) {
        ConnectionState result = new ConnectionState();

        String bits = toBitString(data);

        String typeString = bits.substring(0, 10);

        String lenString = bits.substring(10, 12);

        int dataType = Integer.parseInt(typeString, 2);
        // The 2-bit length code gives the value width: code*8+4 bits, so 4, 12, 20 or 28 bits. For
        // example, 0x7D 0xC1 has type 503, code 0, and a 4-bit value of 1.
        int dataLen = Integer.parseInt(lenString, 2) * 8 + 4;

        String valueString = bits.substring(12, 12 + dataLen);

        int intVal = Integer.parseInt(valueString, 2);

        log += getTypeName(dataType);

        Logger.info(tag, "onDataChanged__ #### data_type : " + dataType);
        Logger.debug(tag, "onDataChanged__ #### data_type : " + getTypeName(dataType));

        Logger.info(tag, "onDataChanged__ #### data_len : " + dataLen);

        Logger.debug(tag, "onDataChanged__ #### data_value : " + intVal);

        // Header plus value is always a whole number of bytes: 16, 24, 32 or 40 bits, giving 2, 3,
        // 4 or 5 bytes.
        result.length = (12 + dataLen) / 8;
        result.hasMore = (12 + dataLen) < bits.length();
        result.dataType = dataType;

        Logger.debug(tag, "onDataChanged__ #### --------------------------------------------------");
        Logger.debug(tag, "onDataChanged__ #### index : " + (12 + dataLen) + " / " + bits.length());
        Logger.debug(tag, "onDataChanged__ #### --------------------------------------------------");

        int filterValue = 0;

        switch (dataType) {
            // A value of 1 opens a power session only when the Application key is negative: the
            // key becomes the current time and an event-100 row is written with it. Any other
            // value writes the closing row with the current key and resets it to -1. This is the
            // key that BleEvent and BREATH_DATA rows are tagged with.
            case IDU_ON_OFF:
                if (intVal == 1) {
                    long currentKey = ((Application) context.getApplicationContext()).key;
                    if (currentKey < 0) {
                        long eventkey = System.currentTimeMillis();
                        ((Application) context.getApplicationContext()).key = eventkey;

                        DeviceDatabase deviceDatabase = DeviceDatabase.getInstance(context);
                        ContentValues values = new ContentValues();
                        values.put("address", address);
                        values.put("event", 100);
                        values.put("event_value", intVal);
                        values.put("key", eventkey);
                        values.put("create_date", System.currentTimeMillis());
                        deviceDatabase.insertData("DEVICE_EVENT", values);
                    }
                } else {
                    long eventkey = ((Application) context.getApplicationContext()).key;
                    DeviceDatabase deviceDatabase = DeviceDatabase.getInstance(context);
                    ContentValues values = new ContentValues();
                    values.put("address", address);
                    values.put("event", 100);
                    values.put("event_value", intVal);
                    values.put("key", eventkey);
                    values.put("create_date", System.currentTimeMillis());
                    deviceDatabase.insertData("DEVICE_EVENT", values);
                    ((Application) context.getApplicationContext()).key = -1L;
                }

                // Any non-zero value counts as on.
                powerOn = intVal != 0;
                log += intVal;
                status.powerOn = powerOn;
                valueList.add(intVal);

                for (DeviceEventListener listener : listeners) {
                    listener.onCmdGet(IDU_ON_OFF, 0, powerOn, msgType);
                }

                // Only REPORT frames also raise onPowerReport. ACK replies give only the onCmdGet
                // above.
                if (msgType == NTF_RES) {
                    for (DeviceEventListener listener : listeners) {
                        listener.onPowerReport(status.powerOn, msgType);
                    }
                }

                Logger.debug(tag, "Parsing Data #### IDU_ON_OFF  strValue : " + status.powerOn);

                break;
            // Charge and percent are read from raw payload bytes 2 and 3, not from intVal. Each is
            // 0 to 255 after masking, and the parse round trip leaves them unchanged.
            case IDU_BATTERY_STATUS:
                Logger.debug(tag, "Parsing Data #### IDU_BATTERY_STATUS #### battery value : ");

                int percent = 0;
                int charge = 0;

                charge = Integer.parseInt(String.valueOf(data[2] & 0xff), 10);
                percent = Integer.parseInt(String.valueOf(data[3] & 0xff), 10);

                log += "";
                status.batteryPercent = percent;

                for (DeviceEventListener listener : listeners) {
                    listener.onBatteryStatus(charge, percent);
                }

                // Writes two DEVICE_EVENT rows with key 0, event 201 for the charge value and
                // event 200 for the percent value, so battery rows do not belong to a power
                // session.
                DeviceDatabase deviceDatabase = DeviceDatabase.getInstance(context);
                ContentValues values = new ContentValues();
                values.put("address", address);
                values.put("event", 201);
                values.put("event_value", charge);
                values.put("key", 0L);
                values.put("create_date", System.currentTimeMillis());
                deviceDatabase.insertData("DEVICE_EVENT", values);

                DeviceDatabase deviceDatabase1 = DeviceDatabase.getInstance(context);
                ContentValues values1 = new ContentValues();
                values1.put("address", address);
                values1.put("event", 200);
                values1.put("event_value", percent);
                values1.put("key", 0L);
                values1.put("create_date", System.currentTimeMillis());
                deviceDatabase1.insertData("DEVICE_EVENT", values1);

                Logger.info(tag, "Parsing Data #### IDU_BATTERY_STATUS #### battery Charge : " + charge);
                Logger.debug(tag, "Parsing Data #### IDU_BATTERY_STATUS #### battery level : " + percent);

                // Logs only when Analytics has a context; the event text is "batter_state" with
                // the percent, the charge and "1" joined by underscores.
                Analytics analytics = Analytics.getInstance();
                if(analytics.context != null)
                {
                    StringBuilder builder = analytics.newEventBuilder();
                    builder.append("batter_state");
                    builder.append("_");
                    builder.append(percent);
                    builder.append("_");
                    builder.append(charge);
                    builder.append("_");
                    builder.append("1");
                    analytics.logEvent(builder.toString());
                }
                break;

            case IDU_FILTER_MAX_TIME:
                // Only values of 12 bits or more (dataLen/8 ≥ 1) are copied out as bytes. The
                // value becomes -1 when their hex text is empty, and intVal otherwise.
                if(dataLen / 8 != 0) {
                    byte[] data_value = new byte[dataLen / 8];

                    System.arraycopy(data, 2, data_value, 0, data_value.length);

                    String s1 = AppUtils.toSpacedHex(data_value).replace(" ", "");

                    if (TextUtils.isEmpty(s1)) {
                        filterValue = -1;
                    } else {
                        filterValue = intVal;
                    }
                }
                else
                    filterValue = intVal;

                log += filterValue;
                valueList.add(filterValue);

                for (DeviceEventListener listener : listeners) {
                    listener.onCmdGet(IDU_FILTER_MAX_TIME, filterValue, false, msgType);
                }
                // The maximum filter time is kept in Application and saved there, and the filter
                // percent checked below is taken from Application.
                Application.instance.filterMax = filterValue;
                Application.instance.saveFilterState();

                Logger.debug(tag, "Parsing Data #### IDU_FILTER_MAX_TIME : " + filterValue);
                break;

            // Same value handling as IDU_FILTER_MAX_TIME. In addition, this may post a low-filter
            // notification.
            case IDU_FILTER_REMAIN_TIME:
                if(dataLen / 8 != 0) {
                    byte[] data_value = new byte[dataLen / 8];

                    System.arraycopy(data, 2, data_value, 0, data_value.length);

                    String s1 = AppUtils.toSpacedHex(data_value).replaceAll(" ", "");

                    if (TextUtils.isEmpty(s1)) {
                        filterValue = -1;
                    } else {
                        filterValue = intVal;
                    }
                }
                else
                    filterValue = intVal;

                log += filterValue;
                valueList.add(filterValue);

                for (DeviceEventListener listener : listeners) {
                    listener.onCmdGet(IDU_FILTER_REMAIN_TIME, filterValue, false, msgType);
                }

                Application.instance.filterRemain = filterValue;
                Application.instance.saveFilterState();

                boolean enable = false;

                Analytics filterAnalytics = Analytics.getInstance();
                if(filterAnalytics.context != null)
                {
                    StringBuilder filterBuilder = filterAnalytics.newEventBuilder();
                    filterBuilder.append("filter_state");
                    filterBuilder.append("_");
                    filterBuilder.append(filterValue);
                    filterBuilder.append("_");
                    filterBuilder.append("180");
                    filterBuilder.append("_");
                    filterBuilder.append("1");
                    filterAnalytics.logEvent(filterBuilder.toString());
                }

                AppPreferences appPreferences = AppPreferences.getInstance();

                enable = appPreferences.isNotificationFilter();

                boolean done = AppPreferences.getInstance().prefs.getBoolean("notification_done", false);

                // Posts at most once until notification_done is cleared: it needs the
                // filter-notification preference on, notification_done false and a context.
                if(enable == true && done == false && context != null)
                {
                    AppPreferences appPreferences1 = AppPreferences.getInstance();

                    enable = appPreferences1.isNotificationFilter();

                    if(enable)
                    {
                        int filter = (Application.instance.getFilterPercent());
                        // Only filter percentages from 0 to 9 trigger the notice. A negative
                        // percent is skipped as well.
                        if(filter >= 0 && filter < 10)
                        {
                            NotificationHelper sNotification;
                            synchronized (NotificationHelper.class) {
                                if (NotificationHelper.instance == null) {
                                    NotificationHelper.instance = new NotificationHelper(context);
                                }
                                sNotification = NotificationHelper.instance;
                            }

                            String text = String.format(context.getString(R.string.str_noti_filter_empty), deviceName);
                            String address = this.address;

                            // one notification id per device address, starting at 666
                            sendNotification:
                            {
                                // Each address gets a fixed notification id, so repeat notices for
                                // one device replace each other. A new address gets the map size
                                // plus 666, for example 666 for the first and 667 for the second.
                                int id = 0;
                                if (sNotification.channelIds.containsKey(address) == false) {
                                    id = sNotification.channelIds.size() + 666;
                                    sNotification.channelIds.put(address, id);
                                } else {
                                    // An address mapped to null leaves the labelled block without
                                    // posting, but notification_done is still set below.
                                    Integer storedId = sNotification.channelIds.get(address);
                                    if (storedId != null)
                                        id = storedId;
                                    else
                                        break sendNotification;
                                }

                                Logger.debug(sNotification.tag, "sendNoti title : " + text + " id : " + id + " address " + address);

                                int flags = 0;

                                Intent intent = new Intent();
                                intent.setComponent(new ComponentName("com.lge.puricarewearable", "com.lge.puricarewearable.activity.SplashActivity"));
                                // A unique action each time makes this Intent differ from earlier
                                // ones under Intent.filterEquals, so FLAG_UPDATE_CURRENT does not
                                // reuse an older PendingIntent. The device address extra tells the
                                // opened screen which device to show.
                                intent.setAction(Long.toString(System.currentTimeMillis()));
                                intent.setPackage("com.lge.puricarewearable");
                                intent.putExtra("device_address", address);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                                // Android 12 and later require an explicit mutability flag on
                                // PendingIntent, so FLAG_IMMUTABLE is added there.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                    flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
                                } else {
                                    flags = PendingIntent.FLAG_UPDATE_CURRENT;
                                }

                                PendingIntent contentIntent = PendingIntent.getActivity(sNotification.context, 0, intent, flags);


                                Notification.Builder nb;
                                // From Android 8 a notification needs a channel id, here
                                // "ANDROID". Older versions use the plain builder with an explicit
                                // vibrate pattern.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    nb = new Notification.Builder(sNotification.context.getApplicationContext(), "ANDROID")
                                            .setContentText(text)
                                            .setSmallIcon(R.mipmap.ic_launcher)
                                            .setStyle(new Notification.BigTextStyle().bigText(text))
                                            .setShowWhen(true)
                                            .setWhen(System.currentTimeMillis())
                                            .setContentIntent(contentIntent);
                                } else {
                                    nb = new Notification.Builder(sNotification.context.getApplicationContext())
                                            .setContentText(text)
                                            .setSmallIcon(R.mipmap.ic_launcher)
                                            .setStyle(new Notification.BigTextStyle().bigText(text))
                                            .setContentIntent(contentIntent)
                                            .setShowWhen(true)
                                            .setWhen(System.currentTimeMillis())
                                            .setVibrate(new long[]{0L});
                                }
                                nb.setAutoCancel(true);

                                if (sNotification.notificationManager == null) {
                                    sNotification.notificationManager = (NotificationManager) sNotification.context.getSystemService(Context.NOTIFICATION_SERVICE);
                                }
                                sNotification.notificationManager.notify(id, nb.build());
                            }
                            // Set even when the notify step was skipped, so this branch does not
                            // run again until the preference is reset.
                            AppPreferences.getInstance().setNotificationDone(true);
                        }
                    }
                }

                Logger.debug(tag, "Parsing Data #### IDU_FILTER_REMAIN_TIME : " + filterValue);
                break;

            case IDU_MIC_VOLUME:
                for (DeviceEventListener listener : listeners) {
                    listener.onCmdGet(IDU_MIC_VOLUME, intVal, false, msgType);
                }
                break;
            case IDU_FAN_SPEED:
                for (DeviceEventListener listener : listeners) {
                    listener.onCmdGet(IDU_FAN_SPEED, intVal, false, msgType);
                }
                break;

            // Both breath types reach listeners as 978. The database row keeps the real type and
            // the current power-session key.
            case 977:
            case 978: {
                for (DeviceEventListener listener : listeners) {
                    listener.onCmdGet(978, intVal, false, msgType);
                }

                DeviceDatabase breathDatabase = DeviceDatabase.getInstance(context);
                ContentValues breathValues = new ContentValues();
                breathValues.put("address", address);
                breathValues.put("key", app.key);
                breathValues.put("type", dataType);
                breathValues.put("value", intVal);
                breathValues.put("create_date", System.currentTimeMillis());
                breathDatabase.insertData("BREATH_DATA", breathValues);
                Logger.debug(tag, "breath data received" + dataType + " : " + intVal);

                break;
            }

            // Types 971 to 974 all reach listeners as 971. A 4-bit value (code 0) is read as an
            // unsigned number from 0 to 15. Wider values go through binaryToHexLE and are cast to
            // short, so "3412" gives 13330 and "fffe" gives -2.
            case 971:
            case 972:
            case 973:
            case 974: {
                if (dataLen <= 4) {
                    // value is read as an unsigned binary number
                    if (valueString == null) {
                        throw new NumberFormatException("null");
                    }
                    int length = valueString.length();
                    if (length <= 0) {
                        throw new NumberFormatException("NumberFormatException : " + valueString);
                    }
                    if (valueString.charAt(0) == '-') {
                        throw new NumberFormatException(String.format("Illegal leading minus sign on unsigned string %s.", valueString));
                    }
                    if (length > 5) {
                        long parsed = Long.parseLong(valueString, 2);
                        if ((~0xffffffffL & parsed) != 0L) {
                            throw new NumberFormatException(String.format("String value %s exceeds range of unsigned int.", valueString));
                        }
                        intVal = (int) parsed;
                    } else {
                        intVal = Integer.parseInt(valueString, 2);
                    }
                } else {
                    intVal = (short) Integer.parseInt(binaryToHexLE(valueString), 16);
                }
                for (DeviceEventListener listener : listeners) {
                    listener.onCmdGet(971, intVal, false, msgType);
                }
                break;
            }

            // Only records that a notification item arrived. onDataChanged acts on it after the
            // whole frame is parsed.
            case IDU_NOTI_PROPERTY:{
                noticeState.active = true;
                break;
            }

            default:
                Logger.debug(tag, "Parsing Data #### default intType : " + dataType);
                break;


        }

        // Only large frames have an event. Types 917, 918 and 919 together build one DataField,
        // and every other type is stored by type number.
        if (event != null) {
            switch (dataType) {
                // 917 starts a new DataField, so 918 and 919 in the same frame need a 917 before
                // them. A value of 20 bits or more is split after its first 4 bits into an 8-bit
                // number and the remaining bits, for example "0000"+"00000001"+"00000010" gives 1
                // and 2. Shorter values store 0 and 0.
                case 917:
                    event.dataField = new BleEvent.DataField();
                    if (valueString != null && valueString.length() >= 20) {
                        String s1 = valueString.substring(4, valueString.length());
                        String s2 = s1.substring(0, 8);
                        String s3 = s1.substring(8, s1.length());

                        int int1 = Integer.parseInt(s2, 2);
                        int int2 = Integer.parseInt(s3, 2);

                        BleEvent.DataField.setPrimary(event.dataField, int1, int2);
                    } else {
                        BleEvent.DataField.setPrimary(event.dataField, 0, 0);
                    }
                    break;

                // Same split as 917, stored as the secondary pair of the DataField that 917
                // created.
                case 918:
                    if (valueString != null && valueString.length() >= 20) {
                        String s1 = valueString.substring(4, valueString.length());
                        String s2 = s1.substring(0, 8);
                        String s3 = s1.substring(8, s1.length());

                        int int1 = Integer.parseInt(s2, 2);
                        int int2 = Integer.parseInt(s3, 2);

                        BleEvent.DataField.setSecondary(event.dataField, int1, int2);
                    } else {
                        BleEvent.DataField.setSecondary(event.dataField, 0, 0);
                    }
                    break;

                // Any failure of the hex conversion stores "00" and "00" instead. The DataField
                // type chosen from the code then selects which version field receives value();
                // types other than 41, 45, 42 and 0 store nothing.
                case 919:
                    try {
                        valueString = binaryToHexLE(valueString);

                        String s1 = valueString.substring(0, 2);
                        String s2 = valueString.substring(2, 4);
                        BleEvent.DataField.setCode(event.dataField, s1, s2);
                    } catch (Exception e) {
                        BleEvent.DataField.setCode(event.dataField, "00", "00");
                    }

                    switch (event.dataField.type) {
                        case 41:
                            event.versionMain = event.dataField.value();
                            break;
                        case 45:
                            event.versionBle = event.dataField.value();
                            break;
                        case 42:
                            event.versionEeprom = event.dataField.value();
                            break;
                        case 0:
                            event.versionUnknown = event.dataField.value();
                            break;
                    }
                    // Dropped after use, so the next version triple must start with a new 917.
                    event.dataField = null;
                    break;

                default:
                    // filterValue is non-zero only after a filter item. When it differs from
                    // intVal, for example -1 for empty bytes, that value is stored instead.
                    if (filterValue != 0 && intVal != filterValue) {
                        event.setValue(dataType, filterValue);

                    } else {
                        event.setValue(dataType, intVal);
                    }
                    break;
            }
        }
        return result;
    }

    /**
     * Writes each byte as 8 characters, most significant bit first, for example 0x7D gives
     * "01111101" and 0xC1 gives "11000001". Only the low 8 bits are tested, so the sign extension
     * of negative bytes does not matter.
     */
    public static String toBitString(byte[] data) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < data.length; i++) {
            byte num = data[i];
            StringBuilder bits = new StringBuilder("00000000");
            for (int bit = 0; bit < 8; bit++) {
                if ((num >> bit & 1) > 0) {
                    bits.setCharAt(7 - bit, '1');
                }
            }
            builder.append(bits.toString());
        }
        return builder.toString();
    }

    /**
     * Item type numbers must fit the 10-bit type field, so none may exceed 1023.
     */
    private static final int IDU_GET_ALL = 0x1F5;
    private static final int IDU_ON_OFF = 0x1F7;
    private static final int IDU_WIND_SETTING = 0x1FA;
    private static final int IDU_WIND_SETTING_TURBO = 0x35F;
    private static final int IDU_AUTO_ON_OFF = 0x213;
    private static final int IDU_SLEEP_TIMER = 0x21A;
    private static final int IDU_LIGHT = 0x24E;
    private static final int IDU_FAN_SPEED = 0x1F9;
    private static final int IDU_FIND_DEVICE = 0x3C9;
    private static final int IDU_MIC_VOLUME = 0x3D9;
    private static final int IDU_SYNC_SUB_MODE = 0x2CC;
    private static final int IDU_SYNC_SCHEDULE_TIMER = 0x2D3;
    private static final int IDU_SYNC_LIGHT = 0x2D6;
    private static final int IDU_PM_1_SENSOR = 0x333;
    private static final int IDU_PM_2_SENSOR = 0x334;
    private static final int IDU_PM_10_SENSOR = 0x335;
    private static final int IDU_FILTER_CHANGE = 0x2B1;
    private static final int IDU_FILTER_MAX_TIME = 0x356;
    private static final int IDU_FILTER_REMAIN_TIME = 0x355;
    private static final int IDU_RESET_FILTER = 0x2BD;
    private static final int IDU_RSSI = 0x0A3;
    private static final int IDU_UPDATE = 0x385;
    private static final int IDU_BREATH_CHECK = 0x3CA;

    private static final int IDU_SENSOR_ONOFF = 0x0A1;
    private static final int SENSOR_MONITORING = 0x337;
    private static final int DEVICE_REGISTRATION = 0x2A9;
    private static final int IDU_BATTERY_STATUS = 0x26F;
    private static final int MONITORING_PERIOD = 0x0A2;
    private static final int IDU_BATT_CHARGE_STATUS = 0x266;

    private static final int IDU_NOTI_PROPERTY = 0x2D8;

    /**
     * INFO_TYPE and INFO_TYPE_NAME are read by index, so an entry added to one must be added at
     * the same position in the other.
     */
    private static final int[] INFO_TYPE = {IDU_GET_ALL, IDU_ON_OFF, IDU_WIND_SETTING, IDU_WIND_SETTING_TURBO, IDU_AUTO_ON_OFF, IDU_SLEEP_TIMER, IDU_LIGHT, IDU_FAN_SPEED, IDU_FIND_DEVICE, IDU_MIC_VOLUME, IDU_SYNC_SUB_MODE, IDU_SYNC_SCHEDULE_TIMER, IDU_SYNC_LIGHT, IDU_PM_1_SENSOR, IDU_PM_2_SENSOR, IDU_PM_10_SENSOR, IDU_FILTER_CHANGE, IDU_FILTER_MAX_TIME, IDU_FILTER_REMAIN_TIME, IDU_RESET_FILTER, IDU_RSSI, IDU_SENSOR_ONOFF,
            SENSOR_MONITORING, DEVICE_REGISTRATION, IDU_BATTERY_STATUS, MONITORING_PERIOD, IDU_BATT_CHARGE_STATUS, IDU_UPDATE, IDU_BREATH_CHECK};

    private static final String[] INFO_TYPE_NAME = {" (IDU_GET_ALL) ", " (IDU_ON_OFF) ", " (IDU_WIND_SETTING) ", " (IDU_WIND_SETTING_TURBO) ", " (IDU_AUTO_ON_OFF) ", " (IDU_SLEEP_TIMER) ", " (IDU_LIGHT) ", " (IDU_FAN_SPEED) ", " (IDU_FIND_DEVICE) ", " (IDU_MIC_VOLUME) ", " (IDU_SYNC_SUB_MODE) ", " (IDU_SYNC_SCHEDULE_TIMER) ", " (IDU_SYNC_LIGHT) ", " (IDU_PM_1_SENSOR) ", " (IDU_PM_2_SENSOR) ", " (IDU_PM_10_SENSOR) ",
            " (IDU_FILTER_CHANGE) ", " (IDU_FILTER_MAX_TIME) ", " (IDU_FILTER_REMAIN_TIME) ", " (IDU_RESET_FILTER) ", " (IDU_RSSI) ", " (IDU_SENSOR_ONOFF) ", " (SENSOR_MONITORING) ", " (DEVICE_REGISTRATION) ", " (IDU_BATTERY_STATUS) ", " (MONITORING_PERIOD) ", " (IDU_BATT_CHARGE_STATUS) ", " (IDU_UPDATE) "," (IDU_BREATH_CHECK) "};

    /**
     * Written as the version byte of every outgoing frame.
     */
    private static final int VERSION = 0x02;

    /**
     * Sends a SET for IDU_ON_OFF with the given value in the 4-bit field. Only 0 and 1 add an
     * "off" or "on" suffix to the analytics event, but values 0 to 15 still encode.
     */
    public boolean setPower(byte on) {
        boolean result = false;

        Analytics analytics = Analytics.getInstance();
        if(analytics.context != null)
        {
            StringBuilder builder = analytics.newEventBuilder();
            builder.append("power");
            builder.append("_");
            if(on == 0)
                builder.append("off");
            else if(on == 1)
                builder.append("on");

            analytics.logEvent(builder.toString());
        }

        // For on = 1 this gives "0111110111" + "000001", which packs to 0x7D 0xC1, the same bytes
        // parseData decodes as power on.
        String strTemp = toBinary10(IDU_ON_OFF);
        strTemp = strTemp + appendBinary4("00", on);

        byte[] b = binaryToBytes(strTemp);

        if (b != null) {
            result = sendCommand(SET_REQ, b, IDU_ON_OFF);
        }

        return result;
    }
}
