package com.drabevo.vsuite.android.core.util;

import com.drabevo.vsuite.android.core.model.dao.DeviceDao;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * PIN protection: the ISO 9564 format 0 PIN block and its 3DES encryption, values in hex.
 */
public class CryptoUtil {

    /**
     * The key serial number of the stored device.
     */
    public static String getKsn() {
        return IocUtil.inject(DeviceDao.class).getSingle().getKsn();
    }

    /**
     * ISO 9564 format 0 with the msisdn where the PAN goes: "0", the PIN length and the PIN padded
     * with F to 16 digits, XOR "0000" and the rightmost 12 digits before the last one, zero
     * padded on the left. Upper-case hex.
     */
    public static String constructPinBlock(String msisdn, String pin) {
        StringBuilder pinField = new StringBuilder("0").append(Integer.toHexString(pin.length())).append(pin);
        while (pinField.length() < 16) {
            pinField.append('F');
        }
        String digits = msisdn.substring(0, msisdn.length() - 1);
        digits = digits.substring(Math.max(0, digits.length() - 12));
        StringBuilder panField = new StringBuilder(digits);
        while (panField.length() < 16) {
            panField.insert(0, '0');
        }
        byte[] block = toBytes(pinField.toString());
        byte[] pan = toBytes(panField.toString());
        for (int i = 0; i < block.length; i++) {
            block[i] ^= pan[i];
        }
        return toHex(block);
    }

    /**
     * DESede/ECB/NoPadding under a double-length key, used as K1 K2 K1. The data must be a
     * multiple of 8 bytes. Upper-case hex.
     */
    public static String encrypt3DesHex(String keyHex, String dataHex) {
        byte[] key = toBytes(keyHex);
        byte[] tripleKey = new byte[24];
        System.arraycopy(key, 0, tripleKey, 0, 16);
        System.arraycopy(key, 0, tripleKey, 16, 8);
        try {
            Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(tripleKey, "DESede"));
            return toHex(cipher.doFinal(toBytes(dataHex)));
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static byte[] toBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    private static String toHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }
}
