package com.netease.tech.analysis.heap.analyzer;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Classes an analysis passes over, each with the reason.
 */
public class ExclusionRules {

    public final Map<String, String> excludedClasses;

    ExclusionRules(Map<String, String> excludedClasses) {
        this.excludedClasses = Collections.unmodifiableMap(new LinkedHashMap<>(excludedClasses));
    }
}
