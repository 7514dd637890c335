/*
 * Parses a dotted version string into major, minor and build numbers plus an update-type flag, and
 * orders versions. compareTo compares major, then minor. It consults build only when the two
 * update types differ and this instance's type is 1; in every other tie on major and minor it
 * returns 0.
 */
package com.fentedex.news.data;

import android.support.annotation.NonNull;


public class Version implements Comparable<Version> {
    private int major = 0;
    private int minor = 0;
    private int build = 0;
    private int updateType = 0;

    public Version() {
    }

    public Version(String version, int updateType) {
        setVersion(version, updateType);
    }

    private void setVersion(String version, int updateType) {
        String[] array = null;
        try {
            // A null version makes split throw; array then stays null, all parts are set to 0, and
            // the method returns before storing updateType.
            array = version.split("\\.");
        } catch (Exception e) {
        }
        if (array == null) {
            major = 0;
            minor = 0;
            build = 0;
            return;
        }
        try {
            // Parts are parsed in order, and a bad part stops the rest. For example, "2.x.5" gives
            // 2, 0, 0, and anything after the third part is ignored.
            if (array.length > 0) major = Integer.parseInt(array[0]);
            if (array.length > 1) minor = Integer.parseInt(array[1]);
            if (array.length > 2) build = Integer.parseInt(array[2]);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        this.updateType = updateType;
    }

    public int getMajor() {
        return major;
    }

    public void setMajor(int major) {
        this.major = major;
    }

    public int getMinor() {
        return minor;
    }

    public void setMinor(int minor) {
        this.minor = minor;
    }

    public int getBuild() {
        return build;
    }

    public void setBuild(int build) {
        this.build = build;
    }

    public int getUpdateType() {
        return updateType;
    }

    public void setUpdateType(int updateType) {
        this.updateType = updateType;
    }

    public String getString() {
        return major + "." + minor + "." + build;
    }

    @Override
    public int compareTo(@NonNull Version o) {
        if (this.major != o.getMajor()) {
            return this.major - o.getMajor();
        }
        if (this.minor != o.getMinor()) {
            return this.minor - o.getMinor();
        }
        // Example: 1.2.3 of type 1 against 1.2.9 of type 0 returns -6; if both are of type 1, the
        // result is 0.
        if (this.updateType != o.getUpdateType() && this.updateType == 1) {
            return this.build - o.getBuild();
        } else {
            return 0;
        }
    }
}
