/*
 * Parses a JSON array of objects with pname, pvalue and prefresh fields. The five switch names
 * (memorytrend, bigobject, uiblock, oom, dns) go to their FeatureSwitches setters, and every other
 * entry is published as the new params list of MobileAnalysis.
 */
package com.netease.tech.analysis.config;

import com.netease.tech.analysis.MobileAnalysis;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigParser {

    public static void parseConfig(String json) {
        // The list is built fresh on each call, so a parameter that is missing from the new JSON
        // drops out of params.
        List<MobileAnalysis.ConfigParams> newConfigs = new CopyOnWriteArrayList<MobileAnalysis.ConfigParams>();
        try {
            JSONArray params = new JSONArray(json);
            for (int i = 0; i < params.length(); i++) {
                JSONObject param = params.getJSONObject(i);
                MobileAnalysis.ConfigParams config = new MobileAnalysis.ConfigParams();
                config.key = param.getString("pname");
                config.value = param.getString("pvalue");
                config.delay = param.getInt("prefresh");
                if ("memorytrend".equals(config.key)) {
                    FeatureSwitches.setMemoryTrend(config.value);
                } else if ("bigobject".equals(config.key)) {
                    FeatureSwitches.setBigObject(config.value);
                } else if ("uiblock".equals(config.key)) {
                    FeatureSwitches.setUiBlock(config.value);
                } else if ("oom".equals(config.key)) {
                    FeatureSwitches.setOom(config.value);
                } else if ("dns".equals(config.key)) {
                    FeatureSwitches.setDns(config.value);
                } else {
                    newConfigs.add(config);
                }
            }
        } catch (JSONException e) {}
        // A JSONException stops parsing at the bad entry, but switches already set stay set and
        // the partial list is still published; text that is not a JSON array publishes an empty
        // list.
        MobileAnalysis.getInstance().params = newConfigs;
    }

}
