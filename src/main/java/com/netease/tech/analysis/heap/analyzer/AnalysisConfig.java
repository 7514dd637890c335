package com.netease.tech.analysis.heap.analyzer;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The exclusion rules of the two heap analyses.
 */
public class AnalysisConfig {

    private final ExclusionRules rules;

    private AnalysisConfig(Map<String, String> excludedClasses) {
        rules = new ExclusionRules(excludedClasses);
    }

    /**
     * A path to a leaked Activity through one of these holds it only until the VM clears or
     * finalizes the reference, so it is no leak.
     */
    public static AnalysisConfig forLeakDetection() {
        Map<String, String> classes = new LinkedHashMap<>();
        classes.put("java.lang.ref.WeakReference", "cleared by the GC");
        classes.put("java.lang.ref.SoftReference", "cleared by the GC under memory pressure");
        classes.put("java.lang.ref.PhantomReference", "does not keep its referent");
        classes.put("java.lang.ref.Finalizer", "held until finalized");
        classes.put("java.lang.ref.FinalizerReference", "held until finalized");
        return new AnalysisConfig(classes);
    }

    /**
     * Runtime holders that dominate most of the app's heap by design; naming them as big
     * retainers says nothing.
     */
    public static AnalysisConfig forRetainedSize() {
        Map<String, String> classes = new LinkedHashMap<>();
        classes.put("android.app.ActivityThread", "holds the whole app");
        classes.put("android.app.LoadedApk", "holds the whole app");
        classes.put("dalvik.system.PathClassLoader", "holds every loaded class");
        classes.put("java.lang.ref.FinalizerReference", "queue of objects awaiting finalization");
        return new AnalysisConfig(classes);
    }

    public ExclusionRules getRules() {
        return rules;
    }
}
