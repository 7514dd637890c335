/*
 * Runs on the IntentService worker thread. It reads heap_snapshot.hprof from the app's files
 * directory and builds a HeapSnapshot with dominators. It looks first for a leaked Activity and,
 * when that yields no traces, for the largest separate retainers. The trace text becomes the stack
 * trace of the CrashEvent stored under "oom_heap" in "crashinfo", and an event already stored
 * there is reused. When nothing is found, a new event is stored with an "analysis" extra. The
 * service then broadcasts "oomsorter.receiver", deletes the dump and exits the process.
 */
package com.netease.tech.analysis.heap;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.netease.tech.analysis.event.CrashEvent;
import com.netease.tech.analysis.heap.analyzer.AnalysisConfig;
import com.netease.tech.analysis.heap.analyzer.ExclusionRules;
import com.netease.tech.analysis.heap.analyzer.LeakDetector;
import com.netease.tech.analysis.heap.analyzer.LeakResult;
import com.netease.tech.analysis.heap.hprof.io.HprofReader;
import com.netease.tech.analysis.heap.hprof.model.GcRoot;
import com.netease.tech.analysis.heap.hprof.model.Heap;
import com.netease.tech.analysis.heap.hprof.model.HeapClass;
import com.netease.tech.analysis.heap.hprof.model.HeapInstance;
import com.netease.tech.analysis.heap.hprof.model.HeapObject;
import com.netease.tech.analysis.heap.hprof.model.HeapSnapshot;
import com.netease.tech.analysis.heap.util.RetainedSet;
import com.netease.tech.analysis.log.Logger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;

public class HeapAnalysisService extends IntentService {

    public HeapAnalysisService() {
        super(HeapAnalysisService.class.getName());
    }

    // an Activity that is still reachable after being finished or destroyed has leaked
    private LeakResult findLeakActivity(final HeapSnapshot snapshot, LeakDetector detector) {
        // Visits each class that findClasses returns for android.app.Activity and gathers its
        // instances from every heap in the snapshot.
        HeapClass activity = null;
        for (HeapClass hc : snapshot.findClasses("android.app.Activity")) {
            activity = hc;
            List<HeapObject> aoj = new ArrayList<>();
            for (Heap hci: snapshot.getHeaps()) {
                aoj.addAll(activity.getHeapInstances(hci.getId()));
            }
            for (HeapObject ho : aoj) {
                // The immediate dominator is read here, so computeDominators must have run first,
                // as onHandleIntent ensures.
                HeapObject hi = ho.getImmediateDominator();
                if (!(ho instanceof HeapInstance) || hi == null) {
                    continue;
                }

                HeapInstance instance = (HeapInstance)ho;
                List<HeapInstance.InstanceField> fieldList = instance.getFields();
                for (HeapInstance.InstanceField hf: fieldList) {
                    String name = hf.getField().getName();
                    // The first instance whose mFinished or mDestroyed field holds Boolean true,
                    // and whose distance to a GC root is not Integer.MAX_VALUE, goes to the
                    // detector. Its result ends the whole search, so at most one Activity is
                    // reported.
                    if ("mFinished".equals(name) || "mDestroyed".equals(name)) {
                        if (ho.getDistanceToGcRoot() != Integer.MAX_VALUE) {
                            if (!(hf.getValue() instanceof Boolean)) {
                                continue;
                            }
                            if ((Boolean)hf.getValue()) {
                                LeakResult result = detector.detect(snapshot, ho);
                                Logger.info("heap", "detectLeakActivity ---------------------------->\n%s", result);
                                return result;
                            }
                        }
                    }
                }
            }

        }

        // Null when no Activity instance matches; onHandleIntent then falls back to
        // findTopRetainers.
        return null;
    }

    private List<String> findTopRetainers(final HeapSnapshot snapshot) {
        // Orders the queue by retained size, largest first. For 5 MB and 3 MB the difference is
        // positive, compare returns -1, and the 5 MB object is polled first. The 30 is only the
        // initial capacity.
        PriorityQueue<HeapObject> sortedObjectQueue = new PriorityQueue<>(30, new Comparator<HeapObject>() {
            @Override
            public int compare(HeapObject objA, HeapObject objB) {
                long objA_retainSize = objA.getRetainedSize();
                long objB_retainSize = objB.getRetainedSize();
                long sizeDiff = objA_retainSize - objB_retainSize;
                if (sizeDiff > 0L) {
                    return -1;
                } else if (sizeDiff == 0L) {
                    return 0;
                } else {
                    return 1;
                }
            }
        });

        List<HeapObject> objectList = snapshot.getObjects();

        ExclusionRules rules = AnalysisConfig.forRetainedSize().getRules();
        for (HeapObject ho : objectList) {

            // 忽略关注点小于1M的对象
            if (ho.getRetainedSize() <= 1024 * 1024L) {
                continue;
            }

            // 忽略跟对象
            if (ho instanceof GcRoot) {
                continue;
            }

            // 忽略可排除的类
            if (ho instanceof HeapInstance && rules.excludedClasses.containsKey(ho.getHeapClass().getClassName())) {
                continue;
            }
            // 忽略可排除的类对象
            if (ho instanceof HeapClass && rules.excludedClasses.containsKey(((HeapClass) ho).getClassName())) {
                continue;
            }

            sortedObjectQueue.add(ho);
        }




        // At most k retainers are kept. topKRetainedSet holds the same ids as topKRetainers, so
        // membership can be checked by id.
        final int k = 30;
        List<HeapObject> topKRetainers = new ArrayList<>();
        RetainedSet topKRetainedSet = new RetainedSet();

        HeapObject retainer = sortedObjectQueue.poll();
        while (retainer != null) {
            long retainerId = HeapUtils.getId(retainer);
            // An id already kept is skipped. Otherwise the first kept retainer for which
            // HeapUtils.findDominator gives non-null decides the outcome. If the result is a
            // different object, that kept one is swapped for this retainer. If the result is this
            // retainer itself, nothing changes. With no match at all, the retainer is added.
            if (!topKRetainedSet.contains(retainerId)) {

                HeapObject parentRetainer = null;
                for (HeapObject rt : topKRetainers) {
                    parentRetainer = HeapUtils.findDominator(retainer, rt);
                    if (parentRetainer != null) {
                        break;
                    }
                }

                if (parentRetainer!= null) {
                    if (parentRetainer != retainer) {
                        topKRetainers.remove(parentRetainer);
                        topKRetainedSet.remove(HeapUtils.getId(parentRetainer));
                        topKRetainers.add(retainer);
                        topKRetainedSet.add(retainerId);
                    }
                }
                else {
                    topKRetainers.add(retainer);
                    topKRetainedSet.add(retainerId);
                }

                // A swap leaves the count unchanged, so only plain additions move the set toward
                // 30 and end the loop early.
                if (topKRetainedSet.size() >= k) {
                    break;
                }
            }

            retainer = sortedObjectQueue.poll();
        }


        List<String> results = new ArrayList<>();
        for (HeapObject ho: topKRetainers) {
            // Each kept retainer becomes one multi-line path text from LeakTrace.describe.
            String pathText = LeakTrace.describe(ho);
            results.add(pathText);
            Logger.info("heap", "topKRetainSize ---------------------------->\n%s", pathText);
        }

        return results;
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {

        AnalysisSession.begin();
        // Installed before any parsing, so an exception from HprofReader or the snapshot code
        // reaches CrashHandler along with the AnalysisLog messages gathered so far.
        AnalysisLog.install(this);
        File hprofFile = new File(getFilesDir() + File.separator + "heap_snapshot.hprof");
        // Without a dump the service returns here, so no broadcast is sent and the process does
        // not exit.
        if (!hprofFile.exists()) {
            AnalysisLog.log("hprofFile not exist !");
            return;
        }

        HprofReader reader = null;
        try {
            reader = new HprofReader(hprofFile);
        } catch (IOException e) {
            // ignore
        }

        // An IOException from the reader leaves reader null and is reported only through this log
        // message.
        if (reader == null) {
            AnalysisLog.log("DataBuffer is null !");
            return;
        }

        AnalysisLog.log("start createSnapshot :");
        final HeapSnapshot snapshot = HeapSnapshot.create(reader);
        AnalysisLog.log("end createSnapshot :");

        snapshot.computeDominators();
        AnalysisLog.log("end computeDominators :");

        LeakDetector processor = new LeakDetector(AnalysisConfig.forLeakDetection().getRules());
        LeakResult result = this.findLeakActivity(snapshot, processor);
        AnalysisLog.log("end detectLeakActivity :");

        List<String> records = null;
        if (result != null) {
            records = result.getTraces();
        }
        // The top-retainer search also runs when a leak was found but its result carries no
        // traces.
        if (records == null || records.size() == 0) {
            records = this.findTopRetainers(snapshot);
            AnalysisLog.log("end topKRetainSize :");
        }

        CrashEvent crashEvent = null;
        if (records != null && records.size() > 0) {
            String crashEventString;
            AnalysisLog.log("WRITE_RESULT");

            // An event saved earlier under "oom_heap", for example by CrashHandler, is reused so
            // that only its stack trace is replaced. When the value is empty or fromJson gives
            // null, a new type-1 event is used.
            crashEventString = getSharedPreferences("crashinfo", Context.MODE_MULTI_PROCESS)
                            .getString("oom_heap", null);
            AnalysisLog.log("SP: crashEventString : %s", crashEventString);
            if (!TextUtils.isEmpty(crashEventString)) {
                crashEvent = CrashEvent.fromJson(crashEventString);
                AnalysisLog.log("crashEvent : %s", crashEvent);
            }
            if (crashEvent == null) {
                crashEvent = new CrashEvent();
                crashEvent.setType(1);
                AnalysisLog.log("new CrashEvent()");
            }

            crashEvent.setStackTrace(records);
        } else {

            AnalysisLog.log("NO RESULT");
            crashEvent = new CrashEvent();
            crashEvent.setType(1);
            Map<String, String> extra = new HashMap<>();
            extra.put("analysis", "nothing found!");
            crashEvent.setExtra(extra);
        }

        String crashEventString = crashEvent.toJson().toString();
        AnalysisLog.log("final crashEvent : %s", crashEventString);
        // commit() writes synchronously, so the final event is stored before the broadcast is
        // sent.
        getSharedPreferences("crashinfo", Context.MODE_MULTI_PROCESS).edit()
                .putString("oom_heap", crashEventString)
                .commit();

        try { Thread.sleep(100); }
        catch (InterruptedException e) { }

        AnalysisLog.log("sendBroadCast to MyReceiver");
        Intent intentOOM = new Intent("oomsorter.receiver");
        sendBroadcast(intentOOM);

        AnalysisLog.log("clean");

        // The dump is deleted only after the result is saved. A crash before this point leaves the
        // file for CrashHandler to remove.
        hprofFile.delete();

        try { Thread.sleep(1000); }
        catch (InterruptedException e) { }

        // A 1 s pause follows the broadcast and the deletion, then the process exits.
        System.exit(0);
    }
}
