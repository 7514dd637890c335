package com.fentedex.news.network;

import static org.junit.Assert.*;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ScratchTest {
    @Rule public StubBackend backend = new StubBackend();

    @Test
    public void tls() throws Exception {
        OkHttpClient client = new OkHttpClient();
        try (Response r = client.newCall(new Request.Builder().url(backend.baseUrl() + "contentQuery/indexArticles?channelId=for_you").header("DeviceId", "d1").build()).execute()) {
            String body = r.body().string();
            System.out.println("OKHTTP " + r.code() + " " + body.substring(0, Math.min(600, body.length())));
        }
        HttpURLConnection c = (HttpURLConnection) new URL("https://" + StubBackend.server().host() + "/img/a.png").openConnection();
        System.out.println("URLCONN " + c.getResponseCode() + " " + c.getContentLength());
        System.out.println("PROVIDERS " + java.util.Arrays.toString(java.security.Security.getProviders()));
    }
}
