package com.netease.plugin.datacollection.service;

import android.content.Context;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the data-collection plug-in. It records every event it is given, one JSON object a
 * line ({@code appkey}, {@code time} and the bundle's entries), in the app-private file
 * {@code news_data_events}, where a real plug-in would queue them for its collector.
 */
public class NewsDataServiceImpl implements NewsDataService, DataCollectionCustomService {

    static final String FILE_NAME = "news_data_events";

    private final Context context;
    private volatile String appKey;

    public NewsDataServiceImpl(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public void resetAppkey(String appKey) {
        this.appKey = appKey;
    }

    @Override
    public synchronized void uploadNewsData(Bundle data) {
        if (data == null) {
            return;
        }
        JSONObject event = new JSONObject();
        try {
            event.put("appkey", appKey);
            event.put("time", System.currentTimeMillis());
            for (String key : data.keySet()) {
                event.put(key, data.get(key));
            }
        } catch (JSONException e) {
            return;
        }
        try (FileOutputStream out = context.openFileOutput(FILE_NAME, Context.MODE_APPEND)) {
            out.write((event.toString() + "\n").getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
