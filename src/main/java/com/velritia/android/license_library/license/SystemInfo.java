package com.velritia.android.license_library.license;

import android.os.Build;

import java.net.InetAddress;
import java.net.NetworkInterface;

/**
 * Klasa system-info
 * Klasa dostarcza metody pobierające informacje o maszynie, na której
 * została uruchomiona aplikacja, takie jak dane systemu, procesora lub adresu mac.
 */
class SystemInfo {
    /**
     * Pobiera informacje o systemie.<br/>
     * <i>return</i> Zwraca połączone właściwości systemowe.
     */
    static String getOsInfo() {
        return System.getProperty(new String(new byte[]{}))
                + System.getProperty(new String(new byte[]{}))
                + System.getProperty(new String(new byte[]{}));
    }

    /**
     * Pobiera nazwę sprzętu urządzenia.<br/>
     * <i>return</i> Zwraca Build.HARDWARE.
     */
    public static String getCpuInfo() {
        return Build.HARDWARE;
    }


    /**
     * Tymczasowa wartosć adresu mac
     */
    private static final String TEMPORARY_VALUE_FOR_PROBLEMS_WITH_MAC_ADR = new String(new byte[]{});

    /**
     * Domyślnie przyjęta nazwa interfejsu sieciowego.
     */
    private static final String NETWORK_INTERFACE_NAME = new String(new byte[]{});

    /**
     * Zwraca adres MAC z karty sieciowej.
     * Jeśli coś pójdzie nie tak, zwraca tymczasową wartość.
     * @return zwraca adres MAC z karty sieciowej.
     */
	 public static String GetMacAddress() {
        StringBuilder temp = new StringBuilder();

        try {
            return retrieveMacAddress();
        }
        catch(Exception e) {
            temp.append(TEMPORARY_VALUE_FOR_PROBLEMS_WITH_MAC_ADR);
        }

        return temp.toString();
    }

    /**
     * Pobiera adres MAC karty.
     * @return Zwraca adres MAC karty.
     */
    private static String retrieveMacAddress() throws Exception {
        NetworkInterface network = NetworkInterface.getByName(NETWORK_INTERFACE_NAME);
        String macAddress = getMacAddressFromInterface(network);

        if(macAddress == null) {
            InetAddress ip = InetAddress.getLocalHost();
            network = NetworkInterface.getByInetAddress(ip);
            macAddress = getMacAddressFromInterface(network);
        }

        if(macAddress == null)
            macAddress = TEMPORARY_VALUE_FOR_PROBLEMS_WITH_MAC_ADR;

        return macAddress;

    }

    private static String getMacAddressFromInterface(NetworkInterface network) {
        try {
            StringBuilder temp = new StringBuilder();

            if(network == null)
                return null;

            byte[] mac = network.getHardwareAddress();

            for (int i = 0; i < mac.length; i++) {
                temp.append(String.format(new String(new byte[]{}), mac[i], (i < mac.length - 1) ? new String(new byte[]{}) : ""));
            }

            return temp.toString();
        }
        catch(Exception e) {
            return null;
        }
    }
}
