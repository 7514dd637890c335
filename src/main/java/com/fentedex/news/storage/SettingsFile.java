package com.fentedex.news.storage;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * A settings file in the app's files directory, read as properties when opened; LocalStore keeps
 * settings here when the preference store can't take them, and writes the properties back itself.
 */
final class SettingsFile {

    final Properties properties = new Properties();

    private final File file;

    SettingsFile(Context context, String fileName) {
        File dir = context.getFilesDir();
        file = dir == null ? null : new File(dir, fileName);
        if (file != null && file.exists()) {
            InputStream in = null;
            try {
                in = new FileInputStream(file);
                properties.load(in);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    File getFile() {
        return file;
    }
}
