/*
 * Holds the routing table the bus reads: a version number and a list of entries that each tie a
 * URI scheme and hosts to a plugin id. parserFromJson builds it from JSON text with "ver" and
 * "routers" fields, and the bus compares ver values to choose between the saved, bundled and
 * downloaded copies.
 */
package com.netease.tech.uibusimpl;


import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UIConfigModel
{
    /**
     * Only compared by the bus, where a strictly greater value replaces the loaded table.
     */
    int                    ver;

    List<UIRouterModel>    routers;

    /**
     * @return the ver
     */
    public int getVer()
    {
        return ver;
    }

    /**
     * @param ver
     *            the ver to set
     */
    public void setVer(int ver)
    {
        this.ver = ver;
    }

    /**
     * @return the routers
     */
    public List<UIRouterModel> getRouters()
    {
        return routers;
    }

    /**
     * @param routers
     *            the routers to set
     */
    public void setRouters(List<UIRouterModel> routers)
    {
        this.routers = routers;
    }

    /**
     * One routing entry; the bus uses scheme and hosts or hostRegularExpression to match a URI and
     * pluginId to check and start the plugin.
     */
    public static class UIRouterModel
    {
        String                      scheme;
        String                      pluginId;
        /**
         * Maps each accepted host to a web address that the bus opens as a fallback when it starts
         * with http; null means any host passes the host-key check.
         */
        HashMap<String, String>     hosts;
        /**
         * Full-match pattern tried when the scheme or host key does not match; null or empty
         * disables it.
         */
        String                      hostRegularExpression;

        /**
         *
         * @return get the regular expression for host
         */
        public String getHostRegularExpression()
        {
            return hostRegularExpression;
        }

        /**
         *
         * @param hostRegularExpression set host regular expression which will be used to check hostname if the hosts key is not matches
         */
        public void setHostRegularExpression(String hostRegularExpression)
        {
            this.hostRegularExpression = hostRegularExpression;
        }

        /**
         * @return the pluginId
         */
        public String getPluginId()
        {
            return pluginId;
        }

        /**
         * @param pluginId
         *            the pluginId to set
         */
        public void setPluginId(String pluginId)
        {
            this.pluginId = pluginId;
        }

        /**
         * @return the scheme
         */
        public String getScheme()
        {
            return scheme;
        }

        /**
         * @param scheme
         *            the scheme to set
         */
        public void setScheme(String scheme)
        {
            this.scheme = scheme;
        }

        /**
         * @return the hosts
         */
        public HashMap<String, String> getHosts()
        {
            return hosts;
        }

        /**
         * @param hosts
         *            the hosts to set
         */
        public void setHosts(HashMap<String, String> hosts)
        {
            this.hosts = hosts;
        }

    }

    /**
     * Returns null if the text is not valid JSON or lacks "ver", "routers", or an entry's "scheme"
     * or "pluginId", since any JSONException abandons the whole parse.
     */
    public static UIConfigModel parserFromJson(String jsonStr)
    {
        UIConfigModel uiconfig = new UIConfigModel();
        List<UIRouterModel> models = new ArrayList<UIConfigModel.UIRouterModel>();
        try
        {
            JSONObject jsonObject = new JSONObject(jsonStr);
            uiconfig.setVer(jsonObject.getInt("ver"));
            uiconfig.setRouters(models);
            JSONArray json = jsonObject.getJSONArray("routers");
            for (int i = 0; i < json.length(); i++)
            {
                JSONObject item = json.getJSONObject(i);
                UIRouterModel model = new UIRouterModel();
                model.setScheme(item.getString("scheme"));
                model.setPluginId(item.getString("pluginId"));
                // "hostRegExp" and "hosts" are optional; a missing key leaves the field null.
                if (item.has("hostRegExp"))
                {
                    model.setHostRegularExpression(item.getString("hostRegExp"));
                }
                if (item.has("hosts"))
                {
                    HashMap<String, String> h = new HashMap<String, String>();
                    JSONObject hosts = item.getJSONObject("hosts");
                    for (Iterator<String> it = hosts.keys(); it.hasNext();)
                    {
                        String key = it.next();
                        h.put(key, hosts.getString(key));
                    }
                    model.setHosts(h);
                }
                models.add(model);
            }
            return uiconfig;
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return null;
    }

}
