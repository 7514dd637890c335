/*
 * Routes URIs to plugins and to registered UIRouter handlers using a versioned routing table. The
 * constructor starts a background load that reads the table saved in app files and then the
 * bundled asset, keeping and saving whichever has the higher ver; refreshOnlineConfig does the
 * same with a downloaded copy. openUri matches the URI against the table and starts the matching
 * plugin, or holds the request when the plugin needs an update. It then offers the URI to routers
 * in priority order and finally falls back to the entry's http web address. continueStart replays
 * a held request, and uiconfig is only written while holding the instance lock.
 */
package com.netease.tech.uibusimpl;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.netease.mam.agent.android.instrumentation.HttpInstrumentation;
import com.netease.tech.plugin.utils.PluginUtils;
import com.netease.tech.plugin.utils.Tools;
import com.netease.tech.uibus.UIBusService;
import com.netease.tech.uibus.UIRouter;
import com.netease.tech.uibusimpl.UIConfigModel.UIRouterModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

public class UIBusServiceImpl implements UIBusService
{
    /**
     * The bus last built, so PluginTranslucentActivity can replay the route it held back.
     */
    static UIBusServiceImpl current;

    /**
     * Kept in descending priority order by register; the copy-on-write list lets callers iterate
     * it while routers are added or removed.
     */
    List<UIRouter>               uiRouters  = new CopyOnWriteArrayList<UIRouter>();
    /**
     * Priority of each registered router, read by register to find an insertion point; a router
     * with no entry here ends that scan as if it had the lowest priority.
     */
    HashMap<UIRouter, Integer>   priorities = new HashMap<UIRouter, Integer>();
    Context                      context;
    UIConfigModel                uiconfig;

    public UIBusServiceImpl(Context context)
    {
        this.context = context;
        current = this;
        // Returns at once, and uiconfig stays null until the background load finishes, so an early
        // openUri sees no table and goes straight to the routers.
        parseConfig();
    }

    @Override
    public void refreshOnlineConfig(final String url)
    {
        // The download runs on its own low-priority thread, so this method returns immediately and
        // failures are only printed.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run()
            {
                try
                {
                    URL u = new URL(url);
                    URLConnection connection = HttpInstrumentation.openConnection(u);
                    // A 20000 ms connect timeout; no read timeout is set here.
                    connection.setConnectTimeout(20000);
                    InputStream in = connection.getInputStream();
                    String s;
                    try
                    {
                        s = Tools.readJsonFile(in);
                    }
                    finally
                    {
                        in.close();
                    }
                    byte[] contents = s.getBytes("utf-8");
                    UIConfigModel newConfig = UIConfigModel.parserFromJson(s);
                    if (newConfig != null)
                    {
                        synchronized (UIBusServiceImpl.this)
                        {
                            // Only a strictly higher ver replaces the table; e.g. with ver 3
                            // loaded, a download with ver 3 is ignored and one with ver 4 is
                            // written to uiconfig.data and used. The lock keeps this check and
                            // write in step with parseConfig.
                            if (uiconfig == null || newConfig.ver > uiconfig.ver)
                            {
                                File file = new File(context.getFilesDir(), "uiconfig.data");
                                FileOutputStream fos = new FileOutputStream(file);
                                try
                                {
                                    fos.write(contents);
                                }
                                finally
                                {
                                    fos.close();
                                }
                                // Assigned only after the file write succeeds, so an IOException
                                // while writing leaves the old table in use.
                                uiconfig = newConfig;
                            }
                        }
                    }
                }
                catch (MalformedURLException e)
                {
                    e.printStackTrace();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
                catch (RuntimeException e)
                {
                    e.printStackTrace();
                }
            }
        });
        thread.setPriority(Thread.MIN_PRIORITY);
        thread.start();
    }

    private void parseConfig()
    {
        Thread t = new Thread(new Runnable() {

            @Override
            public void run()
            {
                // Holding the lock for the whole load keeps refreshOnlineConfig from comparing
                // against, or overwriting, a half-loaded table.
                synchronized (UIBusServiceImpl.this)
                {
                    UIConfigModel oldConfig = null;
                    try
                    {
                        File file = new File(context.getFilesDir(), "uiconfig.data");
                        // The saved copy is read first; if it cannot be parsed, oldConfig stays
                        // null and the asset is treated as newer.
                        if (file.exists())
                        {
                            FileInputStream fin = new FileInputStream(file);
                            String s;
                            try
                            {
                                s = Tools.readJsonFile(fin);
                            }
                            finally
                            {
                                fin.close();
                            }
                            oldConfig = UIConfigModel.parserFromJson(s);
                            if (oldConfig != null)
                            {
                                uiconfig = oldConfig;
                            }
                        }

                        InputStream in = context.getAssets().open("uibusconfig.json");
                        String s;
                        try
                        {
                            s = Tools.readJsonFile(in);
                        }
                        finally
                        {
                            in.close();
                        }
                        byte[] contents = s.getBytes("utf-8");
                        UIConfigModel newConfig = UIConfigModel.parserFromJson(s);
                        if (newConfig != null)
                        {
                            // The bundled asset wins only when no valid saved copy exists or its
                            // ver is higher; it then also overwrites uiconfig.data so later starts
                            // read it.
                            if (oldConfig == null || newConfig.ver > oldConfig.ver)
                            {
                                FileOutputStream fos = new FileOutputStream(file);
                                try
                                {
                                    fos.write(contents);
                                }
                                finally
                                {
                                    fos.close();
                                }
                                uiconfig = newConfig;
                            }
                        }
                    }
                    catch (FileNotFoundException e)
                    {
                        e.printStackTrace();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        });
        t.start();
    }

    @Override
    public boolean openUri(String uri, Bundle bundle)
    {
        // A null or empty string returns true without opening anything.
        if (!TextUtils.isEmpty(uri))
        {
            if (uri.indexOf("://") < 0)
            {
                uri = "http://" + uri;
            }
            Uri u = Uri.parse(uri);
            return openUri(u, bundle);
        }
        return true;
    }

    @Override
    public boolean verifyUri(Uri uri)
    {
        // Matches like openUri but only through the hosts map, never hostRegExp, and starts
        // nothing; the first entry with the same scheme and either no hosts map or a key for this
        // host makes the URI valid.
        String scheme = uri.getScheme();
        String host = uri.getHost();
        String wapUrl = null;
        if (uiconfig != null && uiconfig.routers != null)
        {
            for (UIRouterModel item : uiconfig.routers)
            {

                if (scheme == null || !scheme.equals(item.scheme)
                        || (item.hosts != null && !item.hosts.containsKey(host)))
                    continue;
                if (item.hosts != null)
                {
                    wapUrl = item.hosts.get(host);
                }
                return true;
            }
        }

        for (UIRouter router : uiRouters)
        {
            if (router.verifyUri(uri))
            {
                return true;
            }
        }

        if (!TextUtils.isEmpty(wapUrl) && wapUrl.toLowerCase(Locale.US).startsWith("http"))
        {
            return true;
        }

        return false;
    }

    private Uri cacheUri;
    private String cachePluginId;
    private Bundle cacheBundle;
    private String cacheWap;

    /**
     * False for an empty pattern or host, so entries without hostRegExp never match this way; the
     * whole host must match, e.g. news\..* matches "news.a" but not "m.news.a".
     */
    private boolean checkHostRegExp(String hostname, String regexp)
    {
        if (TextUtils.isEmpty(regexp) || TextUtils.isEmpty(hostname)) return false;
        return Pattern.matches(regexp, hostname);
    }

    @Override
    public boolean openUri(Uri uri, Bundle data)
    {
        if (uri == null)
        {
            return false;
        }
        String scheme = uri.getScheme();
        if (scheme == null)
        {
            return false;
        }
        String host = uri.getHost();
        String wapUrl = null;
        if (uiconfig != null && uiconfig.routers != null)
        {
            for (UIRouterModel item : uiconfig.routers)
            {

                // Falls through to the regex when either the scheme differs or the host key is
                // missing, so a hostRegExp match alone is enough for the entry to be used.
                if (!scheme.equals(item.scheme)
                        || (item.hosts != null && !item.hosts.containsKey(host)))
                {
                    // if the hosts key is not matches,we can check hostname by
                    // regular expression
                    if (!checkHostRegExp(host, item.hostRegularExpression))
                    {
                        continue;
                    }
                }

                if (item.hosts != null)
                {
                    // Stays null when the host matched only by regex or the entry has no hosts
                    // map, leaving no web fallback.
                    wapUrl = item.hosts.get(host);
                }

                // A request held by an earlier call is dropped as soon as a new URI matches an
                // entry.
                cacheUri = null;
                int status = PluginUtils.getPluginStatus(item.pluginId);
                // A missing or installing plugin makes the open fail right away; neither the
                // routers nor the web fallback are tried.
                if (status == PluginUtils.STATUS_NOT_INSTALLED
                        || status == PluginUtils.STATUS_INSTALLING)
                {
                    PluginUtils.checkPluginStatus(item.pluginId, false);

                    return false;
                }
                // The request is held in the cache fields and the call returns false;
                // continueStart later starts the plugin and replays it.
                if (status == PluginUtils.STATUS_NEED_UPDATE)
                {
                    // remember the request so continueStart() can finish it later
                    cacheUri = uri;
                    cachePluginId = item.pluginId;
                    cacheBundle = data;
                    cacheWap = wapUrl;
                    PluginUtils.checkPluginStatus(item.pluginId, false);
                    return false;
                }
                // When the check passes, the plugin is started and the scan stops, and the URI
                // then goes on to the routers; otherwise the next entry is tried.
                if (PluginUtils.checkPluginStatus(item.pluginId, false))
                {
                    PluginUtils.startPlugin(item.pluginId, false);
                    break;
                }
            }
        }
        // Routers are asked in list order, highest priority first; the first whose verifyUri and
        // openUri both return true ends the call.
        for (UIRouter router : uiRouters)
        {
            if (router.verifyUri(uri))
            {
                if (router.openUri(uri, data))
                    return true;
            }
        }

        if (!TextUtils.isEmpty(wapUrl) && wapUrl.toLowerCase(Locale.US).startsWith("http"))
        {
            return openUri(wapUrl, data);
        }

        return false;
    }

    public void continueStart()
    {
        // Does nothing unless openUri held a request; clearing cacheUri before replaying makes a
        // second call a no-op.
        if (cacheUri != null)
        {
            Uri uri = cacheUri;
            cacheUri = null;
            PluginUtils.startPlugin(cachePluginId, false);
            for (UIRouter router : uiRouters)
            {
                if (router.verifyUri(uri))
                {
                    if (router.openUri(uri, cacheBundle))
                        return;
                }
            }
            // The held web address is used only if no router opened the URI.
            if (!TextUtils.isEmpty(cacheWap) && cacheWap.toLowerCase(Locale.US).startsWith("http"))
            {
                openUri(cacheWap, cacheBundle);
            }
        }
    }

    @Override
    public void register(UIRouter uiRouter)
    {
        register(uiRouter, 0);
    }

    @Override
    public void register(UIRouter uiRouter, int priority)
    {
        // Finds the first router whose priority is not higher than the new one, so a new router
        // goes ahead of existing ones of equal priority; e.g. with [A:5, B:0], registering C at 0
        // gives [A, C, B].
        int index = 0;
        for (UIRouter old : uiRouters)
        {
            Integer oldPriority = priorities.get(old);
            if (oldPriority == null || oldPriority <= priority)
                break;
            index++;
        }
        uiRouters.add(index, uiRouter);
        priorities.put(uiRouter, priority);
    }

    @Override
    public void unregister(UIRouter uiRouter)
    {
        // Compares by reference and removes only the first matching entry.
        for (int i = 0; i < uiRouters.size(); i++)
        {
            if (uiRouter == uiRouters.get(i))
            {
                uiRouters.remove(i);
                return;
            }
        }
    }

}
