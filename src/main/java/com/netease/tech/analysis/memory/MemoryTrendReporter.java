/*
 * Builds one MemoryTrendEvent snapshot of the Java heap with a type, the current time and optional
 * extras, and logs it under "memory".
 */
package com.netease.tech.analysis.memory;

import android.text.TextUtils;

import com.netease.tech.analysis.event.MemoryTrendEvent;
import com.netease.tech.analysis.log.Logger;

public class MemoryTrendReporter {


    public static MemoryTrendEvent createMemoryPoint(int type, String extras) {

        MemoryTrendEvent memPoint = new MemoryTrendEvent();
        memPoint.setType(type);
        memPoint.setEventTime(System.currentTimeMillis());

        // Null or empty extras leave the field unset.
        if (!TextUtils.isEmpty(extras)) {
            memPoint.setExtras(extras);
        }

        // fill memory data
        long jvmUsed = Runtime.getRuntime().totalMemory();
        long jvmFree = Runtime.getRuntime().freeMemory();
        memPoint.setMemoryFree((float)jvmFree / (1024 * 1024f));

        float jvmUsed_mb = (float)(jvmUsed - jvmFree) / (1024 * 1024f);
        memPoint.setMemoryUsed(jvmUsed_mb);

        Logger.info("memory",
                "drawMemoryTrend:(%d,%s,%f)",
                type, extras, jvmUsed_mb);

        return memPoint;
    }

}
