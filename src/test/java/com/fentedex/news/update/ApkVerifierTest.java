/*
 * Writes three known ASCII bytes to a temporary file and checks that ApkVerifier.getFileMd5
 * returns their MD5 digest as lower-case hexadecimal.
 */
package com.fentedex.news.update;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * The update check's checksum: a downloaded file's MD5 as the lower-case hex the server
 * publishes.
 */
@RunWith(RobolectricTestRunner.class)
public class ApkVerifierTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void fileMd5IsLowerCaseHex() throws Exception {
        File file = folder.newFile("update.apk");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("abc".getBytes(StandardCharsets.US_ASCII));
        }
        // The expected value has 32 lower-case hex digits, two for each of the digest's 16 bytes.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", ApkVerifier.getFileMd5(file));
    }
}
