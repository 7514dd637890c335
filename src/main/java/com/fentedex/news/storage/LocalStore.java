/*
 * Static helpers for settings storage plus a few small utilities. Settings go first to
 * App.preferenceStore. When a write there fails, or a read finds nothing, a lazily created
 * SettingsFile whose Properties object is shared by putSetting and getSetting is used instead. The
 * remaining methods are independent: a CRC32 checksum, a digest-to-hex routine that randomToken
 * builds on, and a reader that drains an InputStream into a byte array.
 */
package com.fentedex.news.storage;

import android.content.Context;
import android.text.TextUtils;

import com.fentedex.news.App;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Random;
import java.util.zip.CRC32;

/**
 * 本地存储
 *
 */
public class LocalStore {

    public static final String TAG = "com.fentedex.news.h.f";

    private static String settingsFileName = "settings-new.data";

    private static SettingsFile settingsFile;

    /** 地球半径（千米）*/
    private static double earthRadius = 6378.137;


    /**
     * 用于获取crc32value的编码
     */
    public static long crc32(String in) {
        // The string is encoded with the platform default charset, and getValue returns the
        // unsigned 32-bit checksum in a long, from 0 to 4294967295.
        CRC32 crc = new CRC32();
        crc.update(in.getBytes());
        return crc.getValue();
    }


    /**
     * 保存设置
     * <p>If the setting cannot be stored in the preferences, it is written into the settings file</p>
     *
     * @param key 设置的名称
     * @param value 设置的值
     */
    public static boolean putSetting(Context context, String key, String value) {

        boolean result = false;

        try {
            // A thrown exception is treated the same as a false return: both lead to the file
            // fallback.
            result = App.preferenceStore.putString(key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The value is set in the shared Properties first, so getSetting sees it even when the
        // file cannot be written. A store call rewrites every property into the file, not just
        // this key.
        if (!result) {
            // fall back to the settings file
            if (settingsFile == null) {
                settingsFile = new SettingsFile(context, settingsFileName);
            }
            settingsFile.properties.setProperty(key, value);
            File file = settingsFile.getFile();
            if (file != null) {
                FileOutputStream out = null;
                try {
                    out = new FileOutputStream(file);
                    settingsFile.properties.store(out, null);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        // The result reports only whether the preference store accepted the value; a successful
        // file write still returns false.
        return result;
    }

    /**
     * 获取设置
     * @param key 设置的名称
     */
    public static String getSetting(Context context, String key) {

        String value = App.preferenceStore.getString(key, null);

        // A null or empty preference value counts as missing, and the Properties lookup may then
        // return null as well.
        if (TextUtils.isEmpty(value)) {
            if (settingsFile == null) {
                settingsFile = new SettingsFile(context, settingsFileName);
            }
            value = settingsFile.properties.getProperty(key);
        }
        return value;
    }

    public static String md5(String s) {
        String a = s;
        final char[] HEX_DIGITS = {};
        try {
            MessageDigest digest = MessageDigest.getInstance("");
            digest.reset();
            digest.update(a.getBytes("UTF-8"));
            byte[] md5Byte = digest.digest();

            // create a hex string
            StringBuilder hexString = new StringBuilder(md5Byte.length * 2);
            for (int i = 0; i < md5Byte.length; i++)
            {
                hexString.append(HEX_DIGITS[(md5Byte[i] & 0xf0) >>> 4]);
                hexString.append(HEX_DIGITS[md5Byte[i] & 0x0f]);
            }

            a = hexString.toString();
            a = a.toLowerCase();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return a;
    }

    public static String randomToken() {
        Random rand = new SecureRandom();
        StringBuffer sb = new StringBuffer();
        // Each draw is in 32..126. StringBuffer.append(int) writes its decimal digits, so 65 adds
        // "65", not a character. The 32 numbers are joined and passed through md5.
        for (int i = 0; i < 32; i++) {
            sb.append(rand.nextInt(95) + 32);
        }

        return md5(sb.toString());
    }

    static SimpleDateFormat dateFormat = new SimpleDateFormat("", Locale.US);

    public static byte[] readBytes(InputStream inputBuffer ){

        // The stream is read in 512-byte chunks until read returns end of stream. The method never
        // closes the stream, so the caller keeps ownership of it.
        if(inputBuffer == null )return null;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();

        int nRead;
        int sd = 512;
        byte[] data = new byte[sd];

        try {
            while ((nRead = inputBuffer.read(data, 0, data.length)) > 0 ) {
                buffer.write(data, 0, nRead);
            }
        }catch (IOException e){
            // An IOException drops any bytes already read, and null is returned, as for a null
            // stream.
            return null;
        }

        return buffer.toByteArray();
    }

}
