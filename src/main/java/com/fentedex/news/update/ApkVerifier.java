/*
 * Static checks on a downloaded APK. getFileMd5 hashes the whole file through a read-only memory
 * mapping. verifyApk reads the AndroidManifest.xml entry fully so the jar verifier attaches that
 * entry's signer certificates, builds a string of each certificate's MD5 hex followed by "|", and
 * compares it with APK_CERT. A mismatch deletes the file unless the running app is debuggable, and
 * the returned code is what ApkDownloader switches on.
 */
package com.fentedex.news.update;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.support.annotation.NonNull;

import com.fentedex.news.util.CryptoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public final class ApkVerifier {

    static final int IS_OK = 0;
    static final int HAS_ERROR = 3;
    static final int NOT_BUILD_BY_MAX = 4;
    /**
     * Compared in full against the built hash string, trailing "|" included, so it matches exactly
     * one signing certificate.
     */
    private static final String APK_CERT = "54f15dc3aa29eb2d10378fd86ff32ea4|";

    @NonNull
    public static String getFileMd5(@NonNull File file) {
        // Any IO failure leaves this empty, which never equals a non-empty expected MD5 in
        // ApkDownloader.verifyApk.
        String md5 = "";
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            FileChannel channel = fis.getChannel();
            ByteBuffer buffer = channel.map(FileChannel.MapMode.READ_ONLY, 0, file.length());
            md5 = CryptoUtils.md5(buffer);
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                }
            }
        }
        return md5;
    }

    public static int verifyApk(Context context, File apkFile) {
        // A missing file is reported without any delete attempt.
        if (!apkFile.exists()) {
            return HAS_ERROR;
        }

        String hashes;
        try {
            hashes = getCertificateHashes(apkFile, "AndroidManifest.xml");
        } catch (IOException e) {
            return HAS_ERROR;
        }

        // Debuggable builds skip the certificate comparison but still need the certificates to be
        // readable.
        boolean inDubugMode = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        // Null means the archive or its manifest entry could not be read; the file is deleted.
        if (hashes == null) {
            apkFile.delete();
            return HAS_ERROR;
        } else if (!inDubugMode && !APK_CERT.equals(hashes)) {
            apkFile.delete();
            return NOT_BUILD_BY_MAX;
        }

        return IS_OK;
    }

    private static String getCertificateHashes(File apkFile, String filename) throws IOException {
        StringBuffer hashes = new StringBuffer();

        // Opened with jar verification on, the default for this constructor, which is what lets
        // the entry report its certificates.
        JarFile localJarFile = new JarFile(apkFile);
        try {
            JarEntry localJarEntry = localJarFile.getJarEntry(filename);
            byte[] arrayOfByte = new byte[8192];
            Certificate[] arrayOfCertificates = readCertificates(localJarFile, localJarEntry, arrayOfByte);
            // An unsigned entry gives null here, leaving an empty string that never matches
            // APK_CERT.
            if (arrayOfCertificates != null) {
                for (Certificate cert : arrayOfCertificates) {
                    hashes.append(md5Hex(cert.getEncoded())).append("|");
                }
            }
        } catch (Exception e) {
            return null;
        } finally {
            localJarFile.close();
        }
        return hashes.toString();
    }

    private static Certificate[] readCertificates(JarFile paramJarFile, JarEntry paramJarEntry, byte[] paramArrayOfByte) {
        try {
            InputStream localInputStream = paramJarFile.getInputStream(paramJarEntry);
            while (true) {
                // The entry must be read to the end before getCertificates returns anything; the
                // buffer's contents are discarded.
                if (localInputStream.read(paramArrayOfByte, 0, 8192) == -1) {
                    localInputStream.close();
                    break;
                }
            }
            Certificate[] arrayOfCertificates = null;
            if (paramJarEntry != null) {
                arrayOfCertificates = paramJarEntry.getCertificates();
            }
            return arrayOfCertificates;
        } catch (IOException localIOException) {
        }
        return null;
    }

    private static String md5Hex(byte[] paramArrayOfByte) {
        try {
            MessageDigest localMessageDigest = MessageDigest.getInstance("MD5");
            localMessageDigest.reset();
            localMessageDigest.update(paramArrayOfByte);
            byte[] arrayOfByte = localMessageDigest.digest();
            int i = arrayOfByte.length;
            char[] arrayOfChar = new char[i * 2];
            for (int j = 0; j < i; ++j) {
                // Example: the byte 0xA3 is -93 as a Java byte; -93 >> 4 is -6 and masking with
                // 0xF gives 10, so 'a', then -93 & 0xF gives 3, so '3'.
                int k = arrayOfByte[j] >> 4 & 0xF;
                int l = 2 * j;
                arrayOfChar[l] = ((char) (k >= 10 ? 'a' + k - 10 : '0' + k));
                k = arrayOfByte[j] & 0xF;
                arrayOfChar[(l + 1)] = ((char) (k >= 10 ? 'a' + k - 10 : '0' + k));
            }
            String str = new String(arrayOfChar);
            return str;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Null only when the platform has no MD5 provider.
        return null;
    }
}
