/*
 * Records what it can when an OutOfMemoryError reaches the crash handler, and reports it through
 * MessageSender when checkRecords runs. init opens readers on this process's /proc limits, status
 * and statm files and fixes the heap dump path. handleOom picks one recorder from the error
 * message; that recorder writes a heap dump or stores a CrashEvent as JSON in the "crashinfo"
 * preferences. checkRecords sends each stored record and clears its key, or, when a dump file
 * exists, starts HeapAnalysisService and leaves the heap record for OomReceiver to send when the
 * matching broadcast arrives.
 */
package com.netease.tech.analysis.crash;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Debug;
import android.os.Process;
import android.text.TextUtils;

import com.netease.tech.analysis.MobileAnalysis;
import com.netease.tech.analysis.config.FeatureSwitches;
import com.netease.tech.analysis.event.CrashEvent;
import com.netease.tech.analysis.log.Logger;
import com.netease.tech.analysis.heap.HeapAnalysisService;
import com.netease.tech.analysis.dispatch.MessageSender;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class OomMonitor {
    /**
     * Fixed path under the app files dir. Whether this file exists decides both whether dumpHeap
     * writes a new dump and whether checkRecords starts heap analysis.
     */
    private static File heapDumpFile;

    /**
     * Opened once in init and read forward only. Once a recorder closes one, a later readLine
     * throws IOException, which is caught, so that section then holds only its heading line.
     */
    private static BufferedReader limitsReader;
    private static BufferedReader statusReader;
    private static BufferedReader statmReader;
    private static File fdDir;
    private static boolean initialized = false;

    /**
     * If opening one /proc file throws, the readers after it stay null, but heapDumpFile is still
     * set below.
     */
    public static void init() {
        if (initialized) {
            initialized = true;
            return;
        }

        Logger.info("oom","init()");

        try {
            limitsReader = new BufferedReader(new FileReader("/proc/" + Process.myPid() + "/limits"));
            statusReader = new BufferedReader(new FileReader("/proc/" + Process.myPid() + "/status"));
            statmReader = new BufferedReader(new FileReader("/proc/" + Process.myPid() + "/statm"));
            fdDir = new File("/proc/" + Process.myPid() + "/fd");
        } catch (Exception e) {
        }

        // Builds the path from getContext().getFilesDir(), so init needs the MobileAnalysis
        // instance to already hold a context.
        heapDumpFile = new File(MobileAnalysis.getInstance().getContext().getFilesDir() + File.separator
                + "heap_snapshot.hprof");

        initialized = true;
    }

    /**
     * Does nothing unless the oom switch is on, and nothing for an error without a message,
     * because the kind is chosen only from the message text.
     */
    public static void handleOom(Thread t, OutOfMemoryError e) {
        if(!FeatureSwitches.oomEnabled){
            return;
        }

        String oomMsg = e.getMessage();
        if(oomMsg==null){
            return;
        }

        // classify the OOM by its message: heap, file descriptors, threads or other
        if (oomMsg.contains("allocation") || oomMsg.contains("free") || oomMsg.contains("bytes") || oomMsg.contains("until") || oomMsg.contains("OOM")) {
            // The tests run in order, so a message with both "bytes" and "pthread_create" counts
            // as a heap case; "Failed to allocate 64 bytes" also lands here.
            OomMonitor.dumpHeap(t,e);
        } else if (oomMsg.contains("JNI") || oomMsg.contains("Env")) {
            // A message containing "JNI" or "Env" is recorded as a file-descriptor case.
            OomMonitor.recordFdInfo(t,e);
        } else if (oomMsg.contains("pthread_create")) {
            OomMonitor.recordThreadInfo(t,e);
        } else {
            OomMonitor.recordOtherInfo(t,e);
        }
    }

    /**
     * Calls init first so heapDumpFile and the readers are set even when no crash handler has run
     * in this process.
     */
    public static void checkRecords() {
        init();
        Logger.info("oom","checkOOMRecord()");

        // While the dump file exists, the oom_heap record is not sent here; OomReceiver sends it
        // after the service broadcasts.
        if (heapDumpFile.exists()) {
            Logger.info("heap","start analysis process ");
            // The receiver is registered before the service starts, so a broadcast from the
            // service already has a listener.
            OomReceiver.register();
            Intent intent = new Intent(MobileAnalysis.getInstance().getContext(), HeapAnalysisService.class);
            MobileAnalysis.getInstance().getContext().startService(intent);
        } else {
            // With no dump file, any leftover oom_heap record is sent straight away.
            String hprofRecord = prefs().getString("oom_heap", null);
            if (!TextUtils.isEmpty(hprofRecord)) {
                CrashEvent crashEvent = CrashEvent.fromJson(hprofRecord);
                if (crashEvent != null && crashEvent.hasStackOrExtra()) {
                    Logger.info("heap","addCrashEvent from init !");
                    MessageSender.sendCrash(crashEvent);
                    // A key is cleared only after its record parses and has a stack or extra, so a
                    // record that fails either test stays stored and is tried again on every call.
                    prefs().edit().putString("oom_heap", null).commit();
                }
            }
        }
        // The fd, threads and other records are checked independently, so several of them can be
        // sent in one call.
        String fdRecord = prefs().getString("oom_fd", null);
        if (!TextUtils.isEmpty(fdRecord)) {
            CrashEvent crashEvent = CrashEvent.fromJson(fdRecord);
            if (crashEvent != null && crashEvent.hasStackOrExtra()) {
                Logger.info("oom","addCrashEvent(OOM-FD) from init !");
                MessageSender.sendCrash(crashEvent);
                prefs().edit().putString("oom_fd", null).commit();
            }
        }
        String threadsRecord = prefs().getString("oom_threads", null);
        if (!TextUtils.isEmpty(threadsRecord)) {
            CrashEvent crashEvent = CrashEvent.fromJson(threadsRecord);
            if (crashEvent != null && crashEvent.hasStackOrExtra()) {
                Logger.info("oom","addCrashEvent(OOM-THREADS) from init !");
                MessageSender.sendCrash(crashEvent);
                prefs().edit().putString("oom_threads", null).commit();
            }
        }
        String othersRecord = prefs().getString("oom_others", null);
        if (!TextUtils.isEmpty(othersRecord)) {
            CrashEvent crashEvent = CrashEvent.fromJson(othersRecord);
            if (crashEvent != null && crashEvent.hasStackOrExtra()) {
                MessageSender.sendCrash(crashEvent);
                prefs().edit().putString("oom_others", null).commit();
            }
        }

        // dump_failed holds the session id of a failed dump; it is reported as a "failed"
        // hprofdump event, then reset to null.
        String dumpFailed = prefs().getString("dump_failed", null);
        if (!TextUtils.isEmpty(dumpFailed)) {
            MobileAnalysis.getInstance().addEvent("hprofdump","failed",dumpFailed);
            prefs().edit().putString("dump_failed",null).commit();
        }

        // dump_time holds the dump duration in milliseconds and -1 means nothing to report; a
        // stored 0 is never reported because only positive values pass.
        long dumpSucceed = prefs().getLong("dump_time", -1);
        if (dumpSucceed > 0) {
            MobileAnalysis.getInstance().addEvent("hprofdump","succeed",String.valueOf(dumpSucceed));
            prefs().edit().putLong("dump_time",-1).commit();
        }

    }

    /**
     * Keeps one dump at a time: if a file from an earlier OOM still exists, nothing is written,
     * and the pending dump stays as it is.
     */
    private static void dumpHeap(Thread t, OutOfMemoryError e) {

        if (!heapDumpFile.exists()) {
            try {
                // The duration is measured around the dump call; a start of 1000 and an end of
                // 4500 store 3500 under dump_time.
                long dumpTime = System.currentTimeMillis();
                Debug.dumpHprofData(heapDumpFile.getAbsolutePath());
                dumpTime = System.currentTimeMillis()-dumpTime;
                Logger.info("heap","dumpHprofData succeed in :  %d  ms",dumpTime);
                prefs().edit().putLong("dump_time",dumpTime).commit();

            } catch (IOException ex) {
                Logger.info("heap","dumpHprofData failed");
                // On IOException the session id is stored and any partial file is deleted, so the
                // check below writes no oom_heap record and checkRecords starts no analysis.
                prefs().edit().putString("dump_failed", MobileAnalysis.getInstance().getSessionId()).commit();
                heapDumpFile.delete();
            }

            if (heapDumpFile.exists()) {
                Logger.info("heap", "dumpHprofData succeed !");
                // Type 1 with no extra lines; the heap contents are in the dump file itself.
                CrashEvent crashEvent = new CrashEvent(e.getClass().getName(), 1, e.getMessage(), null, t.toString(), null);
                // commit writes synchronously, so the record is on disk before control returns to
                // the crash handler.
                prefs().edit().putString("oom_heap", crashEvent.toJson().toString()).commit();
                Logger.info("heap", "sp record succeed !");

            }

        } else {
            Logger.info("heap", "hprofFile already exist !");
        }

    }

    /**
     * Collects /proc/pid/limits, which includes the open-files limit, and the target of every
     * entry in /proc/pid/fd, then stores them as a type 2 record under oom_fd.
     */
    private static void recordFdInfo(Thread t, OutOfMemoryError e) {
        Logger.info("oom","OOMtype : FD");
        List<String> extra = new ArrayList<String>();
        extra.add("limits in /proc/pid/limits");
        String line;
        try {
            // The readers are opened once in init and closed after this single read.
            while ((line = limitsReader.readLine()) != null) {
                extra.add(line);
            }
            limitsReader.close();
        } catch (IOException ignored) {
        }
        // listFiles returns null when the directory cannot be listed, and then the count and the
        // paths are left out.
        File[] files = fdDir.listFiles();
        if (files != null) {
            extra.add(files.length + " FDs in /proc/pid/fd");
            for (File fd : files) {
                try {
                    // getCanonicalPath follows each fd link to its target; an entry that fails to
                    // resolve is skipped.
                    extra.add(fd.getCanonicalPath());
                } catch (IOException ignored) {
                }
            }
        }

        CrashEvent crashEvent = new CrashEvent(e.getClass().getName(), 2, e.getMessage(), extra, t.toString(), null);
        prefs().edit().putString("oom_fd",crashEvent.toJson().toString()).commit();
        Logger.info("oom","write FD info to SharedPreferences ");
    }

    /**
     * MODE_MULTI_PROCESS, together with a fresh lookup on each call, lets values written by
     * another process of the app be read back here.
     */
    private static SharedPreferences prefs(){
        return MobileAnalysis.getInstance().getContext().getSharedPreferences("crashinfo", Context.MODE_MULTI_PROCESS);
    }

    /**
     * Stores /proc/pid/status and the toString of every live Java thread as a type 3 record under
     * oom_threads.
     */
    private static void recordThreadInfo(Thread t, OutOfMemoryError e) {
        Logger.info("oom","OOMtype : Threads");

        List<String> extra = new ArrayList<String>();
        extra.add("status in /proc/pid/status");
        String line;
        try {
            while ((line = statusReader.readLine()) != null) {
                extra.add(line);
            }
            statusReader.close();
        } catch (IOException ignored) {
        }
        // Only the key set is used, so the stacks that getAllStackTraces captures for each thread
        // are discarded.
        Set<Thread> threadset = Thread.getAllStackTraces().keySet();
        if (threadset != null && threadset.size() > 0) {
            extra.add(threadset.size() + " thread is running :");
            for (Thread thd : threadset) {
                extra.add(thd.toString());
            }
        }

        CrashEvent crashEvent = new CrashEvent(e.getClass().getName(), 3, e.getMessage(), extra, t.toString(), null);
        prefs().edit().putString("oom_threads",crashEvent.toJson().toString()).commit();
        Logger.info("oom","write threads info to SharedPreferences ");


    }

    /**
     * Used when the message matches no known kind; it copies limits, status and statm, in that
     * order and each under its own heading line, into a type 4 record under oom_others.
     */
    private static void recordOtherInfo(Thread t, OutOfMemoryError e) {
        List<String> otherInfo = new ArrayList<String>();

        otherInfo.add("limits in /proc/pid/limits");
        String line;
        try {
            while ((line = limitsReader.readLine()) != null) {
                otherInfo.add(line);
            }
            limitsReader.close();
        } catch (IOException ignored) {
        }

        otherInfo.add("status in /proc/pid/status");
        try {
            while ((line = statusReader.readLine()) != null) {
                otherInfo.add(line);
            }
            statusReader.close();
        } catch (IOException ignored) {
        }

        otherInfo.add("statm in /proc/pid/statm");
        try {
            while ((line = statmReader.readLine()) != null) {
                otherInfo.add(line);
            }

            statmReader.close();
        } catch (IOException ignored) {
        }

        CrashEvent crashEvent = new CrashEvent(e.getClass().getName(), 4, e.getMessage(), otherInfo, t.toString(), null);
        prefs().edit().putString("oom_others",crashEvent.toJson().toString()).commit();

    }


    /**
     * Reacts to the "oomsorter.receiver" action by sending and clearing the stored oom_heap
     * record; unlike checkRecords, it sends any record that parses, even one with no stack or
     * extra.
     */
    public static class OomReceiver extends BroadcastReceiver {

        public static void register() {
            Logger.info("heap","register MyReceiver");
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("oomsorter.receiver");
            MobileAnalysis.getInstance().getContext().registerReceiver(new OomReceiver(), intentFilter);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.info("heap","MyReceiver.onReceive()");

            String hprofRecord = prefs().getString("oom_heap", null);
            if (!TextUtils.isEmpty(hprofRecord)) {
                CrashEvent crashEvent = CrashEvent.fromJson(hprofRecord);
                if (crashEvent != null) {
                    Logger.info("heap","addCrashEvent in onReceive : %s",crashEvent);
                    MessageSender.sendCrash(crashEvent);
                    prefs().edit().putString("oom_heap", null).commit();
                }
            }

        }
    }

}
