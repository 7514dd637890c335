/*
 * Handles an uncaught exception in the analysis process. It deletes the heap dump and packs the
 * exception text and the AnalysisLog record into a type-1 CrashEvent. It saves that event's JSON
 * under "oom_heap" in the "crashinfo" preferences, broadcasts "oomsorter.receiver" and ends the
 * process. HeapAnalysisService writes a finished analysis to the same preference key and sends the
 * same broadcast.
 */
package com.netease.tech.analysis.heap;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.netease.tech.analysis.event.CrashEvent;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private Thread.UncaughtExceptionHandler defaultHandler = null;

    private final Context context;

    public CrashHandler(Thread.UncaughtExceptionHandler defaultHandler, Context context){
        this.defaultHandler = defaultHandler;
        this.context = context;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {

        // The dump is removed first, so a later run of HeapAnalysisService finds no file and
        // returns early instead of parsing the same dump again.
        File hprofFile = new File(context.getFilesDir() + File.separator + "heap_snapshot.hprof");
        if (hprofFile.exists()) {
            hprofFile.delete();
        }

        AnalysisLog.log("E: analysis process exception");

        CrashEvent crashEvent = new CrashEvent();
        crashEvent.setType(1);
        Map<String, String> extra = new HashMap<>();
        String exceptionString = ex.toString();
        if (!TextUtils.isEmpty(exceptionString)) {
            // Runs of line breaks become one comma, so "a\n\tat b" is stored as "a,\tat b". The
            // character class also matches the '|' character.
            extra.put("exception", exceptionString.replaceAll("[\r|\n]+", ","));
        }

        String record = AnalysisLog.dump();
        extra.put("record", record);

        crashEvent.setExtra(extra);
        String crashEventString = crashEvent.toJson().toString();
        AnalysisLog.log("E: crashEvent : %s", crashEventString);
        // commit() writes synchronously, so the event is stored before the broadcast goes out and
        // before System.exit.
        context.getSharedPreferences("crashinfo", Context.MODE_MULTI_PROCESS).edit()
                .putString("oom_heap", crashEventString)
                .commit();

        // A 100 ms pause follows the write and a 500 ms pause follows the broadcast, before the
        // process exits with status 0.
        try { Thread.sleep(100); }
        catch (InterruptedException e) { }

        AnalysisLog.log("E: sendBroadCast to MyReceiver");
        Intent intentOOM = new Intent("oomsorter.receiver");
        context.sendBroadcast(intentOOM);

        try { Thread.sleep(500); }
        catch (InterruptedException e) { }

        System.exit(0);
    }
}
