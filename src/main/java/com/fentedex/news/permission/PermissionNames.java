/*
 * Turns Android permission strings into localized display names read from string resources. Only
 * phone-state and external-storage write permissions are recognized, and each name appears at most
 * once in the returned list.
 */
package com.fentedex.news.permission;

import android.Manifest;
import android.content.Context;

import com.transsnet.news.more.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class PermissionNames {
    static List<String> getPermissionNames(Context context, String... permissions) {
        List<String> permissionList = Arrays.asList(permissions);
        List<String> nameList = new ArrayList<>();
        for (String permission : permissionList) {
            switch (permission) {
                case Manifest.permission.READ_PHONE_STATE:{
                    String phoneState = context.getString(R.string.permission_name_phone);
                    // The contains check keeps out duplicates, so passing READ_PHONE_STATE twice
                    // yields a single phone entry.
                    if (!nameList.contains(phoneState)) {
                        nameList.add(phoneState);
                    }
                }
                    break;
                case Manifest.permission.WRITE_EXTERNAL_STORAGE:{
                    String writeStorage = context.getString(R.string.permission_name_storage);
                    if (!nameList.contains(writeStorage)) {
                        nameList.add(writeStorage);
                    }
                }
                    break;
                // Unrecognized permissions add nothing, so empty or all-unknown input returns an
                // empty list.
                default:
                    break;
            }
        }
        return nameList;
    }
}
