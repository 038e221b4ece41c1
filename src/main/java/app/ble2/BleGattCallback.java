/*
 * Receives the Android GATT callbacks for one connection owned by a BleGattManager and drives
 * connection setup from them. On connect it schedules service discovery on a 500 ms timer and
 * records a connect event row; on disconnect it clears the manager's transmit state and records a
 * disconnect row. A successful discovery requests notifications on the NUS RX, module sensor and
 * BLE RX characteristics, while a failed one closes the link and reconnects. Some read and
 * descriptor-write results start the next step: module name read leads to address read and then
 * sensor read, and the system ID read enables battery notifications, whose descriptor write then
 * enables heart-rate notifications. Notifications and RSSI results go to the DeviceHolder that the
 * manager's deviceListener is cast to, and connection status is shared through the static
 * BleGattManager.connectionState.
 */
package app.ble2;

import android.Manifest;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import app.ble3.BleScanner;
import app.context.AppContext;
import app.database.DeviceDatabase;
import app.events.EventBus;
import app.util.Logger;
import common.util.AppUtils;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * Keeps no state of its own: every handler reads and writes fields of the manager given at
 * construction, and each one casts manager.deviceListener to DeviceHolder without a type check.
 */
public class BleGattCallback extends BluetoothGattCallback {

    /**
     * Final, so one callback instance always serves the same manager; if deviceListener is not a
     * DeviceHolder, the casts in the handlers throw ClassCastException.
     */
    public final BleGattManager manager;

    public BleGattCallback(BleGattManager manager) {
        this.manager = manager;
    }

    /**
     * Dispatches on newState only; status is logged but never checked, so a connected state
     * reported with an error status still takes the connected path. A newState outside the four
     * named states starts a scan for the same address and passes it a ReconnectTask.
     */
    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        Logger.w(manager.logTag, "onConnectionStateChange ==========================================================================================: " + status + "__________" + newState);
        if (newState == BluetoothGatt.STATE_CONNECTED) {
            // connectionState is static, so every BleGattManager shares it and the most recent
            // callback from any connection sets its value.
            BleGattManager.connectionState = BluetoothProfile.STATE_CONNECTED;
            Logger.w(manager.logTag, "onConnectionStateChange__Connected to GATT server: " + manager.address);
            if (manager.listener != null)
                manager.listener.onGattConnected();

            // Discovery is only scheduled while the manager still holds a gatt. A pending timer
            // from an earlier connect is disposed first, so at most one ServicesDiscoveryConsumer
            // fires per connection and it receives this callback after 500 ms.
            if (manager.gatt != null) {
                Disposable subscription = manager.discoverySubscription;
                if (subscription != null) {
                    subscription.dispose();
                    manager.discoverySubscription = null;
                }
                // restart the 500 ms interval subscription
                manager.discoverySubscription = Observable.timer(500, TimeUnit.MILLISECONDS).subscribe(new ServicesDiscoveryConsumer(this));
            }

            // When the item's waiting flag is set, resetValues is skipped and the item keeps its
            // values across this reconnect.
            final BleDevice item = ((DeviceHolder) manager.deviceListener).item;

            if (!item.waiting)
                item.resetValues();

            // Writes a DEVICE_EVENT row with event 1 and event_value 1. The disconnect branch
            // writes the same row with event_value 0, so the table holds a connect/disconnect
            // history per address, with create_date in epoch milliseconds.
            DeviceDatabase dbHelper = DeviceDatabase.getInstance(manager.context);
            ContentValues conValue = new ContentValues();
            conValue.put("address", manager.address);
            conValue.put("event", 1);
            conValue.put("event_value", 1);
            conValue.put("key", 0L);
            conValue.put("create_date", System.currentTimeMillis());
            dbHelper.insertData("DEVICE_EVENT", conValue);

        } else if (newState == BluetoothGatt.STATE_DISCONNECTED) {
            // Clears the transmit queue, cancels the timeout and resets txPending before listeners
            // hear of the disconnect, so work queued for the dropped link is not carried into a
            // later connection.
            manager.txQueue.clear();
            manager.cancelTimeout();
            manager.txPending = false;
            BleGattManager.connectionState = BluetoothProfile.STATE_DISCONNECTED;
            if (manager.listener != null)
                manager.listener.onGattDisconnected();
            Logger.w(manager.logTag, "onConnectionStateChange__Disconnected from GATT server: " + manager.address + " with status: " + status);
            ((DeviceHolder) manager.deviceListener).onGattDisconnected();

            DeviceDatabase dbHelper = DeviceDatabase.getInstance(manager.context);
            ContentValues conValue = new ContentValues();
            conValue.put("address", manager.address);
            conValue.put("event", 1);
            conValue.put("event_value", 0);
            conValue.put("key", 0L);
            conValue.put("create_date", System.currentTimeMillis());
            dbHelper.insertData("DEVICE_EVENT", conValue);

        } else if (newState == BluetoothGatt.STATE_CONNECTING) {
            // The connecting state only notifies the listener and logs; nothing is scheduled or
            // stored.
            if (manager.listener != null)
                manager.listener.onGattConnecting();
            Logger.w(manager.logTag, "onConnectionStateChange__Connecting: " + manager.address);
        } else if (newState == BluetoothGatt.STATE_DISCONNECTING) {
            // The disconnecting state is only logged; cleanup waits for the disconnected callback.
            Logger.w(manager.logTag, "onConnectionStateChange__Disconnecting: " + manager.address);
        } else {
            // Reached for any newState other than connected, disconnected, connecting or
            // disconnecting; reconnection goes through a fresh scan for manager.address, not a
            // direct connect.
            BleScanner.getInstance().startScan(manager.context, manager.address, new ReconnectTask(manager));
        }
    }

    /**
     * On success this either reconnects, when isServiceReady is false, or requests the three
     * notification subscriptions and then reports the device as connected. A failed status always
     * closes the gatt and connects again.
     */
    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        Logger.i(manager.logTag, "onServicesDiscovered");
        long now = System.currentTimeMillis();
        Date date = new Date(now);
        //Log 표시값
        SimpleDateFormat sdfNow = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss:SSS");
        String time = sdfNow.format(date);
        Logger.i(manager.logTag, " SCAN Complete :     " + time);
        Logger.i(manager.logTag, "status \ub294? : " + status);
        if (status == BluetoothGatt.GATT_SUCCESS) {
            Logger.i(manager.logTag, "onServicesDiscovered__Services is discovered: " + status);
            // Checks manager.gatt rather than the gatt parameter, so if the manager has already
            // dropped its gatt the discovery result is ignored.
            if (manager.gatt == null) return;
            List<BluetoothGattService> services = manager.gatt.getServices();

            for (BluetoothGattService service : services) {
                if(service.getUuid().compareTo(BleGattManager.UUID_CHAR_DIS_VENDOR_30) == 0) {

                }

                if(service.getUuid().compareTo(BleGattManager.UUID_MODULE_SERV) == 0) {

                }
                for(BluetoothGattCharacteristic request : service.getCharacteristics()) {
                    for (BluetoothGattDescriptor desc : request.getDescriptors()) {

                    }
                }
            }
            // Logs the UUID of every discovered service, one line each.
            for (BluetoothGattService service : services) {
                Logger.w(manager.logTag, "onServicesDiscovered__Service UUID Found: " + service.getUuid().toString());
            }

            // If isServiceReady reports false, the link is closed and reopened to the same address
            // instead of running discovery again on the open connection.
            if (!manager.isServiceReady()) {
                manager.closeGatt();
                manager.connect(manager.address);
            } else {
                // Three subscriptions are requested in a fixed order: NUS RX, then module sensor,
                // then BLE RX. Each looks up its own service and characteristic, so a missing one
                // only logs and skips that subscription while the others still run.
                if (manager.gatt != null) {
                    BluetoothGattService service = manager.gatt.getService(BleGattManager.UUID_SERV_NUS);
                    if (service == null) {
                        Logger.i(manager.logTag, "Failed to get NUS service");
                    } else {
                        BluetoothGattCharacteristic nusRxCharacteristic = service.getCharacteristic(BleGattManager.UUID_CHAR_RX);
                        if (nusRxCharacteristic == null) {
                            Logger.i(manager.logTag, "Failed to get UUID_CHAR_RX");
                        } else {
                            manager.enqueueSubscribe(nusRxCharacteristic, true, "enableRxNotification", BleGattManager.CLIENT_CHARACTERISTIC_CONFIG);
                        }
                    }
                }

                if (manager.gatt != null) {
                    BluetoothGattService service = manager.gatt.getService(BleGattManager.UUID_MODULE_SERV);
                    if (service == null) {
                        Logger.i(manager.logTag, "Failed to get UUID_MODULE_SERV service");
                    } else {
                        BluetoothGattCharacteristic moduleSensorCharacteristic = service.getCharacteristic(BleGattManager.UUID_MODULE_SENSOR);
                        if (moduleSensorCharacteristic == null) {
                            Logger.i(manager.logTag, "Failed to get UUID_MODULE_SENSOR characteristic");
                        } else {
                            // Unlike the other two, this subscription searches the
                            // characteristic's descriptors and only enqueues when a client
                            // characteristic configuration descriptor is present. If none is
                            // present, nothing is enqueued and nothing is logged.
                            for (BluetoothGattDescriptor descriptor : moduleSensorCharacteristic.getDescriptors()) {
                                if (descriptor.getUuid().equals(BleGattManager.CLIENT_CHARACTERISTIC_CONFIG))
                                    manager.enqueueSubscribe(moduleSensorCharacteristic, true, "enableSensorDataNotification", descriptor.getUuid());
                            }
                        }
                    }
                }

                if (manager.gatt != null) {
                    BluetoothGattService service = manager.gatt.getService(BleGattManager.UUID_SERV_NUS);
                    if (service == null) {
                        Logger.i(manager.logTag, "Failed to get NUS service");
                    } else {
                        BluetoothGattCharacteristic bleRxCharacteristic = service.getCharacteristic(BleGattManager.UUID_CHAR_BLE_RX);
                        if (bleRxCharacteristic == null) {
                            Logger.i(manager.logTag, "Failed to get UUID_CHAR_BLE_RX");
                        } else {
                            manager.enqueueSubscribe(bleRxCharacteristic, true, "enableBleRxNotification", BleGattManager.CLIENT_CHARACTERISTIC_CONFIG);
                        }
                    }
                }

                ((DeviceHolder) manager.deviceListener).onGattDiscovered();
                // onGattDiscovered and the EventBus connected event run right after the
                // subscriptions are handed to enqueueSubscribe, not after their descriptor writes
                // complete.
                EventBus.getInstance().onDeviceConnected(((DeviceHolder) manager.deviceListener).item.address);
            }
        }
        else {
            // Any failed discovery status leads to a full close and reconnect rather than another
            // discovery attempt on the same gatt.
            Logger.i(manager.logTag, "onServicesDiscovered__Failed to discover services: " + status);
            manager.closeGatt();
            manager.connect(manager.address);
        }
    }

    /**
     * processTxQueue runs before the status is checked, so it runs on failed reads too. Results
     * are sorted first by the owning service (module service, device information) and then, for
     * all other services, by characteristic UUID alone.
     */
    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        Logger.i(manager.logTag, "onCharacteristicRead");
        manager.processTxQueue();
        if (status == BluetoothGatt.GATT_SUCCESS) {
            byte[] value = characteristic.getValue();
            UUID uuid = characteristic.getUuid();
            BleGattManager.logBytes(manager, "onCharacteristicRead__ (" + status + ") : ", value);

            if(characteristic.getService().getUuid().equals(BleGattManager.UUID_MODULE_SERV)) {
                Logger.i(manager.logTag, "onCharacteristicRead__ATT Read Response of UUID_MODULE_SERV");
                // Module reads form a chain: a successful name read enqueues the address read, and
                // a successful address read enqueues the sensor read. A null gatt, service or
                // characteristic ends the chain with at most a log line.
                if (uuid.equals(BleGattManager.UUID_MODULE_NAME)) {
                    Logger.i(manager.logTag, "ATT Read Response of UUID_MODULE_NAME Name : " + new String(value));
                    if (manager.gatt == null)
                        return;
                    BluetoothGattService service = manager.gatt.getService(BleGattManager.UUID_MODULE_SERV);
                    if (service == null) {
                        Logger.i(manager.logTag, "Failed to get UUID_MODULE_SERV information service");
                        return;
                    } else {
                        final BluetoothGattCharacteristic moduleAddressCharacteristic =
                                service.getCharacteristic(BleGattManager.UUID_MODULE_ADDRESS);
                        if (moduleAddressCharacteristic == null) {
                            Logger.i(manager.logTag, "Failed to get UUID_MODULE_ADDRESS name characteristic");
                            return;
                        }
                        // The label passed with the read is only a name for the queued operation;
                        // the next step happens when its result comes back into this method.
                        manager.enqueueRead(moduleAddressCharacteristic, "readModuleAddress");
                    }
                } else if (uuid.equals(BleGattManager.UUID_MODULE_ADDRESS)) {
                    Logger.i(manager.logTag, "ATT Read Response of UUID_MODULE_ADDRESS Name : " + AppUtils.toHexString(value));
                    if (manager.gatt == null)
                        return;
                    BluetoothGattService service = manager.gatt.getService(BleGattManager.UUID_MODULE_SERV);
                    if (service == null) {
                        Logger.i(manager.logTag, "Failed to get UUID_MODULE_SERV information service");
                        return;
                    } else {
                        final BluetoothGattCharacteristic moduleSensorCharacteristic =
                                service.getCharacteristic(BleGattManager.UUID_MODULE_SENSOR);
                        if (moduleSensorCharacteristic == null) {
                            Logger.i(manager.logTag, "Failed to get UUID_MODULE_SENSOR name characteristic");
                            return;
                        }
                        manager.enqueueRead(moduleSensorCharacteristic, "readModuleSensor");
                    }
                } else if (uuid.equals(BleGattManager.UUID_MODULE_SENSOR)) {
                    // The sensor read ends the module chain, and its value is only logged here.
                    Logger.i(manager.logTag, "ATT Read Response of UUID_MODULE_SENSOR : " + AppUtils.toHexString(value));
                }

            }
            else if (characteristic.getService().getUuid().equals(BleGattManager.UUID_SERV_DEVICE_INFORMATION)) {
                Logger.i(manager.logTag, "onCharacteristicRead__ATT Read Response of UUID_SERV_DEV_INFO");
                // Of the device information strings, only manufacturer name and software revision
                // are stored on the holder. The others are only logged, and new String uses the
                // platform default charset.
                if (uuid.equals(BleGattManager.UUID_CHAR_DIS_MANUFACTURER_NAME_STRING)) {
                    Logger.i(manager.logTag, "ATT Read Response of Manufacturer Name : " + new String(value));
                    ((DeviceHolder) manager.deviceListener).manufacturerName = new String(value);
                }
                else if (uuid.equals(BleGattManager.UUID_CHAR_DIS_MODEL_NUMBER_STRING)) {
                    Logger.i(manager.logTag, "ATT Read Response of Model Number : " + new String(value));
                } else if (uuid.equals(BleGattManager.UUID_CHAR_DIS_SERIAL_NUMBER_STRING)) {
                    Logger.i(manager.logTag, "ATT Read Response of BT address : " + new String(value));
                } else if (uuid.equals(BleGattManager.UUID_CHAR_DIS_HARDWARE_REVISION_STRING)) {
                    Logger.i(manager.logTag, "ATT Read Response of Hardware Revision : " + new String(value));
                } else if (uuid.equals(BleGattManager.UUID_CHAR_DIS_FIRMWARE_REVISION_STRING)) {
                    Logger.i(manager.logTag, "ATT Read Response of Firmware Revision : " + new String(value));
                }
                else if (uuid.equals(BleGattManager.UUID_CHAR_DIS_SOFTWARE_REVISION_STRING)) {
                    // The software revision string is stored in the holder's firmwareRevision
                    // field, and EventBus is told using the holder item's address.
                    Logger.i(manager.logTag, "ATT Read Response of Software Revision : " + new String(value));
                    ((DeviceHolder) manager.deviceListener).firmwareRevision = new String(value);

                    EventBus.getInstance().onNotifyFirmwareVersion(((DeviceHolder) manager.deviceListener).item.address);
                } else if (uuid.equals(BleGattManager.UUID_CHAR_DIS_SYSTEM_ID)) {
                    // The system ID read ends the device information reads and starts battery
                    // notification setup. That setup calls gatt.setCharacteristicNotification and
                    // writeDescriptor directly instead of going through the manager's enqueue
                    // methods.
                    Logger.i(manager.logTag, "ATT Read Response of System ID : " + new String(value));

                    Logger.i(manager.logTag, "readDeviceInformation --- OK");

                    if (manager.gatt == null)
                        return;

                    BluetoothGattService service = manager.gatt.getService(BleGattManager.UUID_SERV_BATTERY);
                    if (service == null) {
                        Logger.i(manager.logTag, "Failed to get battery service");
                    } else {
                        BluetoothGattCharacteristic batteryLevelCharacteristic =
                                service.getCharacteristic(BleGattManager.UUID_CHAR_BATTERY_LEVEL);
                        if (batteryLevelCharacteristic == null) {
                            Logger.i(manager.logTag, "Failed to get battery level characteristic");
                        } else {
                            // enable battery level notifications
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                                if (ActivityCompat.checkSelfPermission(AppContext.context, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED)
                                    return;
                            // Enabling notification takes two steps: setCharacteristicNotification
                            // makes the local stack deliver changes, and writing
                            // ENABLE_NOTIFICATION_VALUE to the configuration descriptor asks the
                            // peripheral to send them.
                            manager.gatt.setCharacteristicNotification(batteryLevelCharacteristic, true);
                            BluetoothGattDescriptor descriptor = batteryLevelCharacteristic.getDescriptor(BleGattManager.CLIENT_CHARACTERISTIC_CONFIG);
                            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                                if (ActivityCompat.checkSelfPermission(AppContext.context, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED)
                                    return;
                            // When this write completes, onDescriptorWrite sees the battery level
                            // characteristic and goes on to enable heart-rate notifications.
                            manager.gatt.writeDescriptor(descriptor);
                        }
                    }
                }
            } else if (uuid.equals(BleGattManager.UUID_CHAR_BATTERY_LEVEL)) {
                // The Battery Level characteristic is one byte in the range 0 to 100, so value[0]
                // holds the percentage and fits in a signed byte.
                Logger.i(manager.logTag, "onCharacteristicRead__ATT Read Response of the Battery Level");
                ((DeviceHolder) manager.deviceListener).setBatteryLevel(value[0]);
            } else if (uuid.equals(BleGattManager.UUID_CHAR_DIS_VENDOR_31)) {
                // The value is compared byte for byte with the two feature constants; a match is
                // only logged, and any other value returns without further work.
                if (Arrays.equals(value, BleGattManager.PAIRING_FEATURES_CLEANER)) {
                    Logger.i(manager.logTag, "onCharacteristicRead__ATT Read Response of the Supported Pairing Features - CLEANER");
                } else if (Arrays.equals(value, BleGattManager.PAIRING_FEATURES_SENSOR)) {
                    Logger.i(manager.logTag, "onCharacteristicRead__ATT Read Response of the Supported Pairing Features - SENSOR");
                } else {
                    return;
                }

            } else if (uuid.equals(BleGattManager.UUID_CHAR_VENDOR_41)) {
                // Vendor 41 and 42 reads are only logged; their values are not parsed or stored.
                Logger.i(manager.logTag, "onCharacteristicRead__ATT Read Response of AirPurifier Features");
            } else if (uuid.equals(BleGattManager.UUID_CHAR_VENDOR_42)) {
                Logger.i(manager.logTag, "onCharacteristicRead__ATT Read Response of AirPurifier Status");
            } else if (uuid.equals(BleGattManager.UUID_CHAR_GAP_GENERAL_DEVICE_NAME)) {
                Logger.i(manager.logTag, "onCharacteristicRead__ATT Read Response of Device Name : " + new String(value));
            }
        } else {
            Logger.i(manager.logTag, "onCharacteristicRead__Failed to read characteristic - " + status);
        }
    }

    /**
     * As with reads, processTxQueue runs first whatever the status. A successful write is only
     * logged by characteristic, and getValue returns the value held on the local characteristic
     * object.
     */
    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        Logger.i(manager.logTag, "onCharacteristicWrite");
        manager.processTxQueue();
        if (status == BluetoothGatt.GATT_SUCCESS) {
            byte[] value = characteristic.getValue();
            UUID uuid = characteristic.getUuid();
            BleGattManager.logBytes(manager, "onCharacteristicWrite__ (" + status + ") : ", value);
            if (uuid.equals(BleGattManager.UUID_CHAR_DIS_VENDOR_32)) {
                Logger.i(manager.logTag, "onCharacteristicWrite__ATT Write Request of Pairing Control Point");
            } else if (uuid.equals(BleGattManager.UUID_CHAR_VENDOR_43)) {
                Logger.i(manager.logTag, "onCharacteristicWrite__ATT Write Request of Air Purifier Control Point");
            }  else if (uuid.equals(BleGattManager.UUID_CHAR_TX)) {
                Logger.i(manager.logTag, "onCharacteristicWrite__ATT Write Request of Pairing Control Point (UART)");
            }
        } else {
            Logger.i(manager.logTag, "onCharacteristicWrite__Failed to write characteristic - " + status);
        }
    }

    /**
     * Every notification is offered to firmwareListener first when one is set. If its first byte
     * is 0xA5 the handler stops there, so the UUID dispatch below never sees it.
     */
    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        Logger.i(manager.logTag, "onCharacteristicChanged");
        byte[] value = characteristic.getValue();
        UUID uuid = characteristic.getUuid();
        BleGattManager.logBytes(manager, "onCharacteristicChanged__ : ", value);

        if (manager.firmwareListener != null) {
            manager.firmwareListener.onDataChanged(value, uuid);
            if(value[0] == (byte)0xA5 ||value[0] == (byte)0xA5 )
                return;
        }

        // Heart-rate notifications are not decoded here; each one is logged and triggers an RSSI
        // read, so the RSSI history in onReadRemoteRssi advances once per notification.
        if (uuid.equals(BleGattManager.UUID_CHAR_HEART_RATE_MEASUREMENT)) {
            Logger.i(manager.logTag, "onCharacteristicChanged__ATT Notification of the Sensor data");
            Logger.i(manager.logTag, "onCharacteristicChanged__ATT original data = " + AppUtils.toHexString(value));
            if(manager.gatt == null) return;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || ActivityCompat.checkSelfPermission(AppContext.context, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED)
                manager.gatt.readRemoteRssi();
        } else if (uuid.equals(BleGattManager.UUID_CHAR_BATTERY_LEVEL)) {
            // A notified battery level takes the same single-byte path as the read response.
            Logger.i(manager.logTag, "onCharacteristicChanged__ATT Notification of the Battery Level : " + value[0]);
            ((DeviceHolder) manager.deviceListener).setBatteryLevel(value[0]);
        } else if (uuid.equals(BleGattManager.UUID_CHAR_RX)) {
            if(manager.gatt == null) return;
            BleGattManager.logBytes(manager, "onCharacteristicChanged__ATT Notification of the Sensor data ###  : ", value);

            // On Android 12 and later without BLUETOOTH_CONNECT, RX data is neither forwarded to
            // the holder nor followed by an RSSI read; it is only logged.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || ActivityCompat.checkSelfPermission(AppContext.context, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED) {
                Logger.i(manager.logTag, "onCharacteristicChanged__ATT Notification of the Sensor data getName : " + manager.gatt.getDevice().getName());
                Logger.i(manager.logTag, "onCharacteristicChanged__ATT original data = " + AppUtils.toHexString(value));
                ((DeviceHolder) manager.deviceListener).onDataChanged(value, characteristic.getUuid());
                // The RSSI read is requested after the data is handed over, and its result arrives
                // later in onReadRemoteRssi.
                manager.gatt.readRemoteRssi();
            }
        } else if (uuid.equals(BleGattManager.UUID_CHAR_BLE_RX)) {
            if(manager.gatt == null) return;
            Logger.i(manager.logTag, "onCharacteristicChanged__ATT UUID_CHAR_BLE_RX : " + value);

            DeviceHolder holder = (DeviceHolder) manager.deviceListener;

            // Example: {0x99, 0x01, 0xAA, 0xBB, 0xCC, 0xDD, 0xEE, 0xFF} gives datalength 8, length
            // 6 and the string "AA:BB:CC:DD:EE:FF".
            int datalength = value.length;
            int pos = 0;

            // Packets of two bytes or fewer carry nothing after the header and are dropped.
            // Anything longer leaves at least one address byte.
            if(datalength <= 2) return;

            // pos moves past the two header bytes before the header is checked; the copy below
            // starts at offset 2.
            pos += 2;

            // packet starts with 0x99 0x01, followed by the address bytes
            if(value[0] != (byte) 0x99 || value[1] != 0x01)
                return;

            // All bytes after the header count as the address, whatever their number. A 4-byte
            // payload would give a 2-byte string such as "12:34".
            int length = datalength - 2;
            byte[] macAddress = new byte[length];
            System.arraycopy(value, pos, macAddress, 0, length);
            StringBuilder btAddr = new StringBuilder();
            for (int i = 0; i < macAddress.length; i++) {
                // Masking with 0xff turns negative bytes into 0 to 255, so 0xAA prints as "AA"
                // instead of a sign-extended value.
                btAddr.append(String.format("%02X", (macAddress[i] & 0xff)));
                btAddr.append(":");
            }
            // length is at least 1 here because datalength exceeds 2, so there is always a
            // trailing colon to remove.
            btAddr.deleteCharAt(btAddr.length() - 1);
            holder.PairingControlPointOnCleanerTmp(btAddr.toString());
        } else if (uuid.equals(BleGattManager.UUID_CHAR_DIS_VENDOR_32)) {
            // Indications are matched byte for byte against {0x03, 0x00} and {0x04, 0x00}, which
            // the log lines label cleaner and sensor. Both only log, and any other value returns.
            if (Arrays.equals(value, new byte[]{0x03, 0x00})) {
                Logger.i(manager.logTag, "onCharacteristicChanged__ATT Handle Value Indication of Pairing Control Point - CLEANER");
            } else if (Arrays.equals(value, new byte[]{0x04, 0x00})) {
                Logger.i(manager.logTag, "onCharacteristicChanged__ATT Handle Value Indication of Pairing Control Point - SENSOR");
            }
            else {
                return;
            }

        } else if (uuid.equals(BleGattManager.UUID_CHAR_VENDOR_43)) {
            // Air purifier control point indications are logged without parsing.
            Logger.i(manager.logTag, "onCharacteristicChanged__ATT Handle Value Indications of Air Purifier Control Point");
        }
    }

    /**
     * Only logs the descriptor value on success; it does not call processTxQueue, unlike the read,
     * write and descriptor-write handlers.
     */
    @Override
    public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        super.onDescriptorRead(gatt, descriptor, status);

        Logger.i(manager.logTag, "onDescriptorRead");
        if (status == BluetoothGatt.GATT_SUCCESS) {
            byte[] value = descriptor.getValue();
            BleGattManager.logBytes(manager, "onDescriptorRead__ (" + status + ") : ", value);
        }
    }

    /**
     * processTxQueue runs before the status check. A successful battery configuration write
     * continues the setup chain into heart-rate notification, while any failed descriptor write,
     * including ones the manager queued, ends in disconnect followed at once by connect.
     */
    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        super.onDescriptorWrite(gatt, descriptor, status);
        Logger.i(manager.logTag, "onDescriptorWrite status : " + status);
        manager.processTxQueue();
        if (status == BluetoothGatt.GATT_SUCCESS) {
            byte[] value = descriptor.getValue();
            BluetoothGattCharacteristic characteristic = descriptor.getCharacteristic();
            BleGattManager.logBytes(manager, "onDescriptorWrite__ (" + status + ") : ", value);
            if (characteristic.getUuid().equals(BleGattManager.UUID_CHAR_BATTERY_LEVEL)) {
                Logger.i(manager.logTag, "onDescriptorWrite__enableBatteryNotification --- OK");
                if(manager.gatt == null)
                    return;
                // Heart-rate setup runs only after the battery descriptor write succeeds, so the
                // two configuration writes never overlap on the link.
                BluetoothGattService service = manager.gatt.getService(BleGattManager.UUID_SERV_HR);
                if (service == null) {
                    Logger.i(manager.logTag, "Failed to get heart rate service");
                } else {
                    BluetoothGattCharacteristic heartRateMeasurementCharacteristic =
                            service.getCharacteristic(BleGattManager.UUID_CHAR_HEART_RATE_MEASUREMENT);
                    if (heartRateMeasurementCharacteristic == null) {
                        Logger.i(manager.logTag, "Failed to get heart rate measurement characteristic");
                    } else {
                        // The permission check appears before both setCharacteristicNotification
                        // and writeDescriptor. Without the grant on Android 12 and later,
                        // heart-rate notifications stay off and nothing is logged.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || ActivityCompat.checkSelfPermission(AppContext.context, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED) {
                            manager.gatt.setCharacteristicNotification(heartRateMeasurementCharacteristic, true);
                            BluetoothGattDescriptor descriptor2 = heartRateMeasurementCharacteristic.getDescriptor(BleGattManager.CLIENT_CHARACTERISTIC_CONFIG);
                            descriptor2.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || ActivityCompat.checkSelfPermission(AppContext.context, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED)
                                manager.gatt.writeDescriptor(descriptor2);
                        }
                    }
                }
            } else if (characteristic.getUuid().equals(BleGattManager.UUID_CHAR_HEART_RATE_MEASUREMENT)) {
                // Heart-rate and control point configuration writes end their chains; success is
                // only logged.
                Logger.i(manager.logTag, "onDescriptorWrite__enableHeartRateNotification --- OK");
            } else if (characteristic.getUuid().equals(BleGattManager.UUID_CHAR_DIS_VENDOR_32)) {
                Logger.i(manager.logTag, "onDescriptorWrite__enableCPIndication --- OK");
            }
        } else {
            // A failed descriptor write gets no retry of the single write: the manager disconnects
            // and reconnects to the same address, and discovery then runs again from the connect
            // path.
            Logger.e(manager.logTag, "status is not GATT_SUCCESS so disconnect");
            manager.disconnect();
            manager.connect(manager.address);
        }
    }

    /**
     * Keeps a rolling RSSI history on the holder's item, newest at index 0, and reads indexes 0 to
     * 9. A failed status leaves the history unchanged.
     */
    @Override
    public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
        super.onReadRemoteRssi(gatt, rssi, status);
        Logger.i(manager.logTag, "onReadRemoteRssi");
        if (status == BluetoothGatt.GATT_SUCCESS) {
            BleDevice device = ((DeviceHolder) manager.deviceListener).item;
            Logger.i(device.tag, "rssi = " + rssi);
            // Shifts from the end toward the start so no entry is overwritten before it is copied.
            // Example: history [-60, -62, ..., -75] with new rssi -70 becomes [-70, -60, -62,
            // ...], and the old value at index 9 is dropped.
            for (int i = 9; i >= 1; i--) {
                device.rssiHistory[i] = device.rssiHistory[i - 1];
            }

            device.rssiHistory[0] = rssi;
            // The check is strict: -100 does not trigger the weak signal notice, but -101 does,
            // and it fires again on every reading below -100.
            if (device.rssiHistory[0] < -100) {
                AppUtils.notifyWeakSignal(device.context.getApplicationContext());
            }
        }
    }
}
