/*
 * Builds a persistent device identifier and stores small settings, optionally AES-encrypted, in
 * the system settings table with a private property file as fallback. getImei checks its in-memory
 * cache, then the stored encrypted value, and only then resolves a fresh id from telephony, the
 * Wi-Fi MAC or a random MD5-based string, writing it back so later runs reuse it. getSetting and
 * putSetting share the lazily created settingsStore and use the MD5 of the setting name as the AES
 * key, so a value can only be read back under the same name. The remaining methods are standalone
 * helpers for hashing, hex, stream reading, file deletion and bitmap sizes.
 */
package com.netease.tech.analysis.device;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.netease.tech.analysis.MobileAnalysis;
import com.netease.tech.analysis.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class DeviceUtils {

    /**
     * Uppercase digits, so toHex yields uppercase text; md5 lowercases it afterwards.
     */
    private static final char[] hexDigits = new char[] {'0', '1', '2', '3', '4', '5', '6',
                                                        '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    /**
     * In-memory cache of the resolved id; resolveImei also writes it while probing sources.
     */
    private static String imei = null;
    private static String macAddress = "";

    private static String settingsFileName = "settings.data";
    /**
     * Created on first use by whichever of getSetting or putSetting runs first, then shared by
     * both.
     */
    private static PropertyStore settingsStore = null;

    /**
     * From KitKat on this reports the full allocation, which can exceed getByteCount for a reused
     * bitmap.
     */
    public static int getBitmapByteCount(Bitmap bitmap) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return bitmap.getAllocationByteCount();
        } else {
            return bitmap.getByteCount();
        }
    }

    /**
     * Needs MobileAnalysis to hold a context. After the first success later calls return the
     * cached value without touching settings.
     */
    public static String getImei(){
        if (!TextUtils.isEmpty(imei)) {
            return imei;
        }

        // Read with encrypt true, so a stored value that fails to decrypt comes back as null and a
        // new id is resolved.
        imei = getSetting(MobileAnalysis.getInstance().getContext(), "ntes_tech_imei", true);
        if (TextUtils.isEmpty(imei)) {
            imei = resolveImei(MobileAnalysis.getInstance().getContext());
            putSetting(MobileAnalysis.getInstance().getContext(), "ntes_tech_imei", imei, true);
        }
        return imei;
    }

    // Falls back from the device id to the Wi-Fi MAC address and then to a random id
    private static String resolveImei(Context context) {
        String tempId = "";

        // A null TelephonyManager leaves imei as it was, and the check below then decides the
        // fallback.
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if(tm != null) {
            imei = tm.getDeviceId();
            tempId = imei;
        }
        // A rejected device id is cleared before trying Wi-Fi, so only a validated source ends up
        // in tempId.
        if(!isValidId(imei)){
            imei = "";
            WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            try{
                if(wm != null){
                    WifiInfo wi = wm.getConnectionInfo();
                    if(wi != null){
                        macAddress = wi.getMacAddress();
                        tempId = macAddress;
                    }
                } else {
                    macAddress = "";
                }
            }catch(Exception e){
                macAddress = "";
            }
            // If the MAC is missing or rejected, a random id is used, so the method never returns
            // an empty string.
            if(!isValidId(macAddress)){
                macAddress = "";
                tempId = generateRandomId();
            }
        }
        imei = tempId;
        return tempId;
    }

    // An id is valid when it has at least 10 characters and is not made only of '0' and ':'
    private static boolean isValidId(String deviceId){
        boolean ret=false;
        if (deviceId!=null) {
            if(deviceId.length()<10){
                ret=false;
            }else{
                ret=false;
                // Example: "02:00:00:00:00:00" has 17 characters and '2' is neither '0' nor ':',
                // so it is accepted.
                for (int i = 0; i < deviceId.length(); i++) {
                    if (deviceId.charAt(i) != '0' && deviceId.charAt(i) != ':') {
                        ret = true;
                        break;
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Picks 32 characters from a 36-character alphabet, then hashes them with the current time,
     * giving "r" plus 32 hex digits, 33 characters in all.
     */
    private static String generateRandomId(){
        String baseStr = "0123456789abcdefghijklmnopqrstuvwxyz";
        StringBuffer key = new StringBuffer(baseStr);
        final int randKeyLen = 32;
        StringBuffer sbRandKey = new StringBuffer();
        Random random = new Random();
        int len = key.length();

        for(int i = 0; i < randKeyLen; i++)
            sbRandKey.append(key.charAt(random.nextInt(len)));

        // If md5 fails it returns its input unchanged, and the lowercasing below still applies to
        // that raw text.
        String deviceId = "r" + md5("" + System.currentTimeMillis() + sbRandKey.toString());

        return deviceId.toLowerCase();
    }

    /**
     * Looks in Settings.System first and reads the property file only when that value is empty.
     * With encrypt set, the stored text is Base64-decoded and decrypted with the 16-byte MD5 of
     * name; any failure yields null.
     */
    public static String getSetting(Context context, String name, boolean encrypt){
        String value = Settings.System.getString(context.getContentResolver(), name);

        if(TextUtils.isEmpty(value)){
            if (settingsStore == null) {
                settingsStore = new PropertyStore(context, settingsFileName);
            }
            value = settingsStore.getProperty(name);
        }
        // Unencrypted reads return the value as found, which may be null or empty.
        if(!encrypt) {
            return value;
        }

        if(!TextUtils.isEmpty(value)){
            try{
                // Must match the key derivation in putSetting, or decryption fails and null is
                // returned.
                byte[] rawkey = DeviceUtils.md5Bytes(name);
                byte[] enc = Base64Codec.decode(value);
                byte[] result = DeviceUtils.aesDecrypt(rawkey, enc);
                return new String(result);
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Returns the result of the Settings.System write only. When that write fails or throws, the
     * value goes to the property file and is saved, yet the method still returns false.
     */
    public static boolean putSetting(Context context, String name, String value, boolean encrypt){
        boolean ret=false;
        String realValue = value;
        try{
            // Null or empty values skip encryption and are stored as they are.
            if(encrypt && !TextUtils.isEmpty(value)){
                byte[] rawkey = DeviceUtils.md5Bytes(name);
                byte[] enc = DeviceUtils.aesEncrypt(rawkey, value.getBytes());
                realValue = Base64Codec.encode(enc);
            }
            // Any exception here, from encryption or the settings write, leaves ret false and
            // triggers the file fallback.
            ret=Settings.System.putString(context.getContentResolver(), name, realValue);
        }catch(Exception e){
            e.printStackTrace();
        }
        if(!ret){
            if (settingsStore == null) {
                settingsStore = new PropertyStore(context, settingsFileName);
            }
            settingsStore.setProperty(name, realValue);
            settingsStore.save();
        }
        return ret;
    }

    /**
     * Uses the platform default charset, unlike md5, so non-ASCII names may hash differently
     * between the two. Returns 16 bytes, or null on any failure.
     */
    public static byte[] md5Bytes(String s) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.reset();
            digest.update(s.getBytes());
            return digest.digest();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns 32 lowercase hex digits of the UTF-8 bytes; on failure it logs and returns s itself.
     */
    public static String md5(String s){
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.reset();
            digest.update(s.getBytes("UTF-8"));
            byte[] digestedBytes=digest.digest();
            String rst = toHex(digestedBytes);
            return rst.toLowerCase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;
    }

    /**
     * Each byte becomes two characters, high nibble first.
     */
    public static String toHex(byte buffer[]) {
        StringBuilder sb = new StringBuilder(buffer.length * 2);
        for (int i = 0; i < buffer.length; i++) {
            // Masking before the shift drops sign bits: byte 0xA5 (-91) & 0xf0 is 0xA0, shifted
            // gives 10, which is 'A'.
            sb.append(hexDigits[(buffer[i] & 0xf0) >>> 4]);
            sb.append(hexDigits[buffer[i] & 0x0f]);
        }
        return sb.toString();
    }

    /**
     * Does nothing when context is null; otherwise deletes a file in the app's private files
     * directory.
     */
    public static void deleteFile(Context context, String filename){
        if(context != null){
            Logger.info("utils", "deleteFile:%s", filename);
            context.deleteFile(filename);
        }
    }

    /**
     * Reads until read returns 0 or -1. The stream is left open for the caller to close; null
     * comes back for a null stream or any IOException.
     */
    public static byte[] readAll(InputStream is) {
        if (is == null) {
            return null;
        }
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[512];
        int ret = 0;
        try {
            while ((ret = is.read(buffer, 0, buffer.length)) > 0) {
                output.write(buffer, 0, ret);
            }
        } catch (IOException e) {
            return null;
        }
        return output.toByteArray();
    }

    /**
     * Uses the provider's default "AES" transformation; rawkey must be 16, 24 or 32 bytes or init
     * throws InvalidKeyException.
     */
    public static byte[] aesEncrypt(byte[] rawkey, byte[] data)
            throws InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {

        SecretKeySpec skeySpec = new SecretKeySpec(rawkey, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
        byte[] encrypted = cipher.doFinal(data);

        return encrypted;
    }

    /**
     * Must use the same key and transformation as aesEncrypt; a wrong key usually surfaces as
     * BadPaddingException.
     */
    public static byte[] aesDecrypt(byte[] rawkey, byte[] data)
            throws InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {

        SecretKeySpec skeySpec = new SecretKeySpec(rawkey, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec);
        byte[] original = cipher.doFinal(data);

        return original;
    }

}
