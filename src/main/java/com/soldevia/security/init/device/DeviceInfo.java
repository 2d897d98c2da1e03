package com.soldevia.security.init.device;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.soldevia.security.init.device2.DeviceIdType;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A singleton class used for extracting unique device data. Calling
 * {@code getInstance} twice would return same object each time.
 */
public class DeviceInfo {

    private static final String COLLECTOR_CLASS_NAME =
            "com.soldevia.security.init.server.helper.DeviceInfoCollector";
    private static final String NOT_AVAILABLE = "NA";
    private static final String DELIMITER = "~";
    private static DeviceInfo instance;
    private static DeviceInfo listInstance;
    private Context context;
    private String imei;
    private String cpuId;
    private String serialNumber;
    private String bluetoothMacAddress;
    private String macAddress;
    private String androidId;
    private String modelNumber;
    private List types;

    /**
     * Constructor method.
     *
     * @param context A Context object of application.
     */
    private DeviceInfo(Context context) {
        this.context = context;


        String imei;
        if (listInstance == null || listInstance.getImei() == null) {
            imei = readImei();
        } else {
            imei = listInstance.getImei();
        }
        setImei(imei);

        String cpuId;
        if (listInstance == null || listInstance.getCpuId() == null) {
            cpuId = readBuildSerial();
        } else {
            cpuId = listInstance.getCpuId();
        }
        setCpuId(cpuId);

        String serialNumber;
        if (listInstance == null || listInstance.getSerialNumber() == null) {
            serialNumber = readSystemSerialNumber();
        } else {
            serialNumber = listInstance.getSerialNumber();
        }
        setSerialNumber(serialNumber);

        String macAddress;
        if (listInstance == null || listInstance.getMacAddress2() == null) {
            macAddress = readWifiMacAddress();
        } else {
            macAddress = listInstance.getMacAddress2();
        }
        setMacAddress(macAddress);

        String bluetoothMacAddress;
        if (listInstance == null || listInstance.getBluetoothMacAddress() == null) {
            bluetoothMacAddress = readBluetoothMacAddress();
        } else {
            bluetoothMacAddress = listInstance.getBluetoothMacAddress();
        }
        setBluetoothMacAddress(bluetoothMacAddress);

        String androidId;
        if (listInstance == null || listInstance.getAndroidId() == null) {
            androidId = readAndroidId();
        } else {
            androidId = listInstance.getAndroidId();
        }
        setAndroidId(androidId);

        String modelNumber;
        if (listInstance == null || listInstance.getModelNumber() == null) {
            modelNumber = readModelNumber();
        } else {
            modelNumber = listInstance.getModelNumber();
        }
        setModelNumber(modelNumber);
    }

    /**
     * Package-private constructor for the instance built from a list of types.
     *
     * @param context A Context object of application.
     * @param types Defined device attributes to be retrieved.
     */
    DeviceInfo(Context context, List types) {
        this.context = context;
        this.types = types;
    }

    /**
     * Reads IMEI string.
     *
     * @return IMEI string or NA.
     */
    private String readImei() {
        String imei = readImeiFromTelephony(context);
        if (imei == null) {
            imei = NOT_AVAILABLE;
        }
        return imei;
    }

    /**
     * Returns CPU id.
     *
     * @return CPU id string.
     */
    private String readBuildSerial() {
        return Build.SERIAL;
    }

    /**
     * Returns MAC address of device.
     *
     * @return MAC address string.
     */
    private String readWifiMacAddress() {
        WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (manager.isWifiEnabled()) {
            return manager.getConnectionInfo().getMacAddress();
        } else {
            manager.setWifiEnabled(true);
            String mac = manager.getConnectionInfo().getMacAddress();
            manager.setWifiEnabled(false);
            return mac;
        }
    }

    /**
     * Returns the placeholder for the Bluetooth MAC address, which is not read.
     *
     * @return NA.
     */
    private String readBluetoothMacAddress() {
        return NOT_AVAILABLE;
    }

    /**
     * Returns Android Id of device.
     *
     * @return Android id string.
     */
    private String readAndroidId() {
        return Settings.Secure
                .getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Returns Serial number of device.
     *
     * @return Serial number string.
     */
    private String readSystemSerialNumber() {
        String serialNumber = null;
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            serialNumber = (String) (get.invoke(c, "ril.serialnumber", "unknown"));
            try {
                if (serialNumber.equals("unknown")) {
                    serialNumber = (String) (get.invoke(c, "sys.serialnumber", "unknown"));
                }
            } catch (Exception e) {
                // keep the value read so far
            }
        } catch (Exception e) {
            // keep the value read so far
        }
        return serialNumber;
    }

    /**
     * Returns Model number of device.
     *
     * @return Model number string.
     */
    public static String readModelNumber() {
        return Build.MODEL;
    }

    /**
     * Populates static instance with types list.
     */
    private void populateFromTypes() {
        for (DeviceIdType type : (List<DeviceIdType>) types) {
            switch (type) {
                case IMEI:
                    listInstance.setImei(instance == null ? readImei() : instance.getImei());
                    break;
                case CPU_ID:
                    listInstance.setCpuId(instance == null ? readBuildSerial() : instance
                            .getCpuId());
                    break;
                case SERIAL_NO:
                    listInstance
                            .setSerialNumber(instance == null ? readSystemSerialNumber() :
                                    instance.getSerialNumber());
                    break;
                case MAC_ADDRESS:
                    listInstance.setMacAddress(instance == null ? readWifiMacAddress() :
                            instance.getMacAddress2());
                    break;
                case BLUETOOTH_MAC_ADDRESS:
                    listInstance
                            .setBluetoothMacAddress(instance == null ? readBluetoothMacAddress() :
                                    instance.getBluetoothMacAddress());
                    break;
                case ANDROID_ID:
                    listInstance.setAndroidId(instance == null ? readAndroidId() : instance
                            .getAndroidId());
                    break;
                case MODEL_NUMBER:
                    listInstance
                            .setModelNumber(instance == null ? readModelNumber() : instance
                                    .getModelNumber());
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Returns singleton object of DeviceInfo.
     *
     * @param types Defined device attributes to be retrieved.
     * @return Singleton object.
     */
    public static DeviceInfo getInstanceForTypes(Context context, List types) {
        if (listInstance == null) {
            listInstance = new DeviceInfo(context, types);
            listInstance.populateFromTypes();
        }
        return listInstance;
    }

    /**
     * Returns IMEI using Android Telephony APIs.
     *
     * @param context A Context object of application.
     * @return IMEI string.
     */
    private String readImeiFromTelephony(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(
                Context.TELEPHONY_SERVICE);

        return telephonyManager.getDeviceId();
    }

    /**
     * Returns singleton object of DeviceInfo.
     *
     * @param context A Context object of application.
     * @return Singleton object.
     */
    public static DeviceInfo getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceInfo(context);
        }
        return instance;
    }

    /**
     * Returns IMEI string.
     *
     * @return IMEI string or NA.
     */
    public String getImei() {
        return imei;
    }

    /**
     * Returns CPU id.
     *
     * @return CPU id string.
     */
    public String getCpuId() {
        return cpuId;
    }

    /**
     * Returns MAC address of device.
     *
     * @return MAC address string.
     */
    public String getMacAddress2() {
        return macAddress;
    }

    /**
     * Returns Bluetooth MAC address of device.
     *
     * @return Bluetooth MAC address string.
     */
    public String getBluetoothMacAddress() {
        return bluetoothMacAddress;
    }

    /**
     * Returns Android Id of device.
     *
     * @return Android id string.
     */
    public String getAndroidId() {
        return androidId;
    }

    /**
     * Returns Model number of device.
     *
     * @return Model number string.
     */
    public String getModelNumber() {
        return modelNumber;
    }

    /**
     * Concatenates device attributes in specific order as delimited string.
     *
     * @return Concatenated string.
     */
    public String toDelimitedString() {
        StringBuilder sb = new StringBuilder();
        String[] values = new String[]{getImei(), getCpuId(), getSerialNumber(),
                getMacAddress2(), getBluetoothMacAddress(), getAndroidId(),
                getModelNumber()};
        List<String> valuesList = new ArrayList<>(values.length);
        Collections.addAll(valuesList, values);

        for (String value : valuesList) {
            if (value == null) {
                value = NOT_AVAILABLE;
            }
            sb.append(value).append(DELIMITER);
        }
        sb.delete(sb.lastIndexOf(DELIMITER), sb.length());
        return sb.toString();
    }

    /**
     * Concatenates device attributes in specific order as delimited string.
     *
     * @param types Defined device attributes.
     * @return Concatenated string.
     */
    public String toDelimitedStringForTypes(List types) {
        StringBuilder sb = new StringBuilder();
        // one slot per device attribute, in the same order as toDelimitedString
        List<String> valuesList = new ArrayList<>(Collections.nCopies(7, NOT_AVAILABLE));

        int valuesIndex;
        for (Object object : types) {
            DeviceIdType type = (DeviceIdType) object;
            String value;
            switch (type) {
                case IMEI:
                    valuesIndex = 0;
                    value = getImei();
                    break;
                case CPU_ID:
                    valuesIndex = 1;
                    value = getCpuId();
                    break;
                case SERIAL_NO:
                    valuesIndex = 2;
                    value = getSerialNumber();
                    break;
                case MAC_ADDRESS:
                    valuesIndex = 3;
                    value = getMacAddress2();
                    break;
                case BLUETOOTH_MAC_ADDRESS:
                    valuesIndex = 4;
                    value = getBluetoothMacAddress();
                    break;
                case ANDROID_ID:
                    valuesIndex = 5;
                    value = readAndroidId();
                    break;
                case MODEL_NUMBER:
                    valuesIndex = 6;
                    value = getModelNumber();
                    break;
                default:
                    continue;
            }
            valuesList.set(valuesIndex, value);
        }

        for (String value : valuesList) {
            if (value == null) {
                value = NOT_AVAILABLE;
            }
            sb.append(value).append(DELIMITER);
        }
        sb.delete(sb.lastIndexOf(DELIMITER), sb.length());
        return sb.toString();
    }

    /**
     * Returns Serial number of device.
     *
     * @return Serial number string.
     */
    public String getSerialNumber() {
        return serialNumber;
    }

    /**
     * Sets IMEI string.
     *
     * @param imei IMEI string.
     */
    public void setImei(String imei) {
        this.imei = imei;
    }

    /**
     * Sets CPU id reading.
     *
     * @param cpuId CPU id string.
     */
    public void setCpuId(String cpuId) {
        this.cpuId = cpuId;
    }

    /**
     * Sets Serial number of device.
     *
     * @param serialNumber Serial number string.
     */
    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    /**
     * Sets MAC address of device.
     *
     * @param macAddress MAC address string.
     */
    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    /**
     * Sets Bluetooth MAC address of device.
     *
     * @param bluetoothMacAddress Bluetooth MAC address string.
     */
    public void setBluetoothMacAddress(String bluetoothMacAddress) {
        this.bluetoothMacAddress = bluetoothMacAddress;
    }

    /**
     * Sets Android Id of device.
     *
     * @param androidId Android id string.
     */
    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    /**
     * Sets Model number of device.
     *
     * @param modelNumber Model number string.
     */
    public void setModelNumber(String modelNumber) {
        this.modelNumber = modelNumber;
    }
}
