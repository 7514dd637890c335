/*
 * Keeps the user's news country and language in a private preferences file, and turns that pair
 * into the codes, names, flags and push topics the rest of the app uses. getCountryCode is what
 * most other methods here call. On a read with nothing stored, it derives a country from the
 * device locale and saves both keys, so even the plain getters may write preferences.
 * setCountryAndLanguage saves a new pair, moves the Firebase topic subscription and refreshes the
 * selection flags in the cached country list, which loadCountries builds on demand.
 * setArabicLocale changes the process locale separately.
 */
package com.fentedex.news.locale;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.support.v4.os.LocaleListCompat;
import android.util.DisplayMetrics;

import com.fentedex.news.App;
import com.fentedex.news.auth.AccountHelper;
import com.fentedex.news.auth.DeleteDeviceListener;
import com.fentedex.news.auth.UnbindCallback;
import com.fentedex.news.data.Country;
import com.fentedex.news.service.AppService;
import com.fentedex.news.util.ServiceLocator;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.netease.plugin.datacollection.service.DataCollectionCustomService;
import com.transsnet.news.more.R;

import java.util.ArrayList;
import java.util.Locale;

public final class CountryUtils {
    /**
     * Created when the class loads from App.instance, so the application object must exist before
     * any method here runs. Holds the "country" and "language" keys that every getter reads.
     */
    private static final SharedPreferences prefs = App.instance.getSharedPreferences("com.africanews.android.country.CountryManager", Context.MODE_PRIVATE);
    /**
     * Static cache filled lazily by loadCountries and shared by getCountries, getSelectedCountry
     * and updateSelection; an empty list means it has not been built yet.
     */
    private static final ArrayList<Country> countries = new ArrayList<>();

    public static String getCountryCode() {
        // "none" marks that no country is stored yet.
        String s = prefs.getString("country", "none");
        // True for the "none" default; because this uses endsWith, a stored value that is a suffix
        // of "none" also takes this branch.
        if("none".endsWith(s)){
            // Any failure in the lookup is caught below and leaves s as "none", for example
            // getISO3Country throwing for a locale with no three-letter country.
            try {
                // no stored country yet: derive it from the device locale
                switch (LocaleListCompat.getDefault().get(0).getISO3Country()){
                    //ssd
                    case "SSD":
                        // Each matched case stores a two-letter code and a language. For example,
                        // a device locale of en_KE gives "KEN", so s becomes "ke" and the language
                        // "en".
                        s = "ss";
                        prefs.edit().putString("country", s).apply();
                        prefs.edit().putString("language", "en").apply();
                        break;
                    case "GMB":
                        s = "gm";
                        prefs.edit().putString("country", s).apply();
                        prefs.edit().putString("language", "en").apply();
                        break;
                    case "MWI":
                        s = "mw";
                        prefs.edit().putString("country", s).apply();
                        prefs.edit().putString("language", "en").apply();
                        break;
                    case "SLE":
                        s = "sl";
                        prefs.edit().putString("country", s).apply();
                        prefs.edit().putString("language", "en").apply();
                        break;
                    case "LBR":
                        s = "lr";
                        prefs.edit().putString("country", s).apply();
                        prefs.edit().putString("language", "en").apply();
                        break;
                    //eth
                    case "ETH":
                        s = "et";
                        prefs.edit().putString("country", s).apply();
                        prefs.edit().putString("language", "en").apply();
                        break;
                    case "ZWE":
                        s = "zw";
                        prefs.edit().putString("country", s).apply();
                        prefs.edit().putString("language", "en").apply();
                        break;
                    case "ZMB":
                        s = "zm";
                        prefs.edit().putString("country", s).apply();
                        prefs.edit().putString("language", "en").apply();
                        break;
                    case "TZA":
                        s = "tz";
                        prefs.edit().putString("country", s).apply();
                        prefs.edit().putString("language", "en").apply();
                        break;
                    case "UGA":
                        s = "ug";
                        prefs.edit().putString("country", s).apply();
                        prefs.edit().putString("language", "en").apply();
                        break;
                    case "ZAF":
                        s = "za";
                        prefs.edit().putString("country", s).apply();
                        prefs.edit().putString("language", "en").apply();
                        break;
                    case "EGY":
                        s = "eg";
                        prefs.edit().putString("country", s).apply();
                        // Egypt is the only case seeded with Arabic, which matches its "eg"/"ar"
                        // list entry and channel "3".
                        prefs.edit().putString("language", "ar").apply();
                        break;
                    case "GHA":
                        s = "gh";
                        prefs.edit().putString("country", s).apply();
                        prefs.edit().putString("language", "en").apply();
                        break;
                    case "NGA":
                        s = "ng";
                        prefs.edit().putString("country", s).apply();
                        prefs.edit().putString("language", "en").apply();
                        break;
                    case "KEN":
                        s = "ke";
                        prefs.edit().putString("country", s).apply();
                        prefs.edit().putString("language", "en").apply();
                        break;
                        // An unlisted country stores nothing and returns "none", so the locale
                        // lookup repeats on every later call until a pair is saved.
                        default:
                }
            }catch (Exception e){
                // fall back to the current value
            }
        }
        return s;
    }

    /**
     * Returns "en" when nothing is stored; getCountryCode writes this key together with the
     * country when it derives one.
     */
    public static String getLanguage() {
        return prefs.getString("language", "en");
    }

    public static void setCountryAndLanguage(String countryCode, String language) {
        // If either value is null, preferences, topics and the selection all stay unchanged.
        if (countryCode == null || language == null) {
            return;
        }

        // Runs when either value differs from what is stored. With nothing stored, the "none"
        // default never equals a real code, so a first-time choice also takes this path.
        if (!countryCode.equals(prefs.getString("country", "none")) || !language.equals(prefs.getString("language", "en"))) {
            // Both unsubscribes build their topic names from the pair passed in, in the same
            // "code-language" form the subscription below uses, with and without "-test".
            FirebaseMessaging.getInstance().unsubscribeFromTopic(countryCode + "-" + language);
            FirebaseMessaging.getInstance().unsubscribeFromTopic(countryCode + "-" + language + "-test");
            AccountHelper accountHelper = AccountHelper.getInstance();
            UnbindCallback unbindCallback = new UnbindCallback(accountHelper);
            DeleteDeviceListener deviceListener = new DeleteDeviceListener(accountHelper, unbindCallback);
            // DeleteDeviceListener runs asynchronously once Firebase returns the instance ID; this
            // method does not wait for it.
            FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(deviceListener);
        }

        // apply() updates the in-memory preferences at once, so getCountryCode, and loadCountries
        // if updateSelection must build the list, already see the new pair.
        prefs.edit().putString("country", countryCode).apply();
        prefs.edit().putString("language", language).apply();

        DataCollectionCustomService dc = ServiceLocator.getService(DataCollectionCustomService.class);
        AppService appService = ServiceLocator.getService(AppService.class);
        // Either service may be missing from ServiceLocator; in that case the app key reset is
        // skipped.
        if (dc != null && appService != null) {
            dc.resetAppkey(appService.getAppKey());
        }

        // The literal host does not start with "test", so the suffix is empty; choosing Kenya in
        // Swahili subscribes to "ke-sw".
        String topic = countryCode + "-" + language + ("www.news-host.example".startsWith("test") ? "-test" : "");
        // A throw here (a topic name outside [a-zA-Z0-9-_.~%]{1,900}) comes after the new pair is
        // already saved and before updateSelection. The cached list then keeps the old selection.
        FirebaseMessaging.getInstance().subscribeToTopic(topic);

        // Runs last, so the cached flags agree with the code just saved.
        updateSelection(countryCode);
    }

    private static void updateSelection(String countryCode) {
        // Builds the list first if needed, so the loop below has entries to mark.
        if (countries.size() == 0) {
            loadCountries(App.instance);
        }

        for (Country country : countries) {
            // Only entries whose code equals countryCode end up selected. Language is not
            // compared, and an unknown code clears every flag.
            country.selected = country.countryCodeName.equals(countryCode);
        }
    }

    public static String getCurrencySymbol() {
        // Only Nigeria, Kenya and Ghana have a symbol, padded with a space on each side; every
        // other code, including "none", gives "".
        switch (getCountryCode()) {
            case "ng":
                return " NGN ";
            case "ke":
                return " KES ";
          case "gh":
                return " GHS ";
        }
        return "";
    }

    public static String getCountryCallingCode() {
        // Covers the same three countries as getCurrencySymbol; any other code gives "".
        switch (getCountryCode()) {
            case "ng":
                return "+234";
            case "ke":
                return "+254";
            case "gh":
                return "+233";
        }
        return "";
    }

    public static String getCountryName() {
        // These names are fixed English strings, not the string resources that loadCountries
        // reads.
        switch (getCountryCode()) {
            case "ng":
                return "Nigeria";
            case "ke":
                return "Kenya";
            case "gh":
                return "Ghana";
        }
        return "";
    }

    public static String getChannelId() {
        // For English, the channel comes from the country table below. An English country missing
        // from it, such as "eg", falls through to the checks after the table and ends at "2".
        if ("en".equals(getLanguage())) {
            switch (getCountryCode()) {
                case "ke":
                    return "1";
                case "ng":
                    return "2";
                case "za":
                    return "5";
                case "global":
                    return "6";
                case "tz":
                    return "7";
                case "gh":
                    return "8";
                case "ug":
                    return "9";
                case "et":
                    return "10";
                case "zm":
                    return "11";
                case "zw":
                    return "12";
                case "lr":
                    return "13";
                case "ss":
                    return "14";
                case "mw":
                    return "15";
                case "sl":
                    return "16";
                case "gm":
                    return "17";
            }
        }
        // Outside the English table, only Egypt in Arabic ("3") and Kenya in Swahili ("4") have
        // their own channel. For example, "ng" with "ar" matches neither and gets the default "2",
        // Nigeria's English channel.
        if ("eg".equals(getCountryCode()) && "ar".equals(getLanguage())) {
            return "3";
        } else if ("ke".equals(getCountryCode()) && "sw".equals(getLanguage())) {
            return "4";
        }
        return "2";
    }

    /**
     * The app type reported in the user agent and used for the push topic: "1", this app's
     * per-country edition. (Type "2" is the edition that shares one push topic for all users.)
     */
    public static String getAppType() {
        return "1";
    }

    /**
     * The country and language as one tag, e.g. "ke-sw": it changes whenever either changes, so
     * content fetched for the old pair can be told apart.
     */
    public static String getCountryTag() {
        return getCountryCode() + "-" + getLanguage();
    }

    public static String getLanguageId() {
        // An unknown language shares the English ID "1".
        if ("en".equals(getLanguage())) {
            return "1";
        }
        if ("ar".equals(getLanguage())) {
            return "2";
        }
        if ("sw".equals(getLanguage())) {
            return "3";
        }
        return "1";
    }


    public static void setArabicLocale(boolean isArabic) {
        // With isArabic false, this re-applies the current JVM default locale instead of restoring
        // a saved one.
        Context context = App.instance.getApplicationContext();
        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Locale locale = Locale.getDefault();
        if (isArabic) {
            locale = new Locale("ar");
        }
        // Locale.setDefault changes the default for the whole process; LocaleHelper.parseLocale
        // returns this default for an empty language.
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        resources.updateConfiguration(config, dm);
        // On API 24+, setLocale also fills the configuration's locale list; older versions only
        // have the single locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            config.setLocale(locale);
        } else {
            config.locale = locale;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            context = context.createConfigurationContext(config);
        } else {
            resources.updateConfiguration(config, resources.getDisplayMetrics());
        }
    }

    /**
     * Returns the cached list itself, not a copy, so changes a caller makes to it or its entries
     * are seen by every other user of the cache.
     */
    public static ArrayList<Country> getCountries(Context context) {
        if (countries.size() == 0) {
            loadCountries(context);
        }

        return countries;
    }

    private static void loadCountries(Context context) {
        // Read before clearing so each Country is built with the current selection; this call may
        // itself run the locale derivation in getCountryCode.
        String selectedCode = getCountryCode();
        // Clearing first stops repeated loads from duplicating entries.
        countries.clear();
        // Fifteen entries in display order. Egypt is the only Arabic one, and "global" has no
        // entry here even though it has a channel and a flag.
        countries.add(new Country(R.drawable.flag_ng, R.drawable.flag_ng_round, context.getString(R.string.ng_english), "ng", "en", selectedCode));
        countries.add(new Country(R.drawable.flag_ke, R.drawable.flag_ke_round, context.getString(R.string.kenya_english), "ke", "en", selectedCode));
        countries.add(new Country(R.drawable.flag_gh, R.drawable.flag_gh_round, context.getString(R.string.ghana_english), "gh", "en", selectedCode));
        countries.add(new Country(R.drawable.flag_eg, R.drawable.flag_eg_round, context.getString(R.string.egypt_arabic), "eg", "ar", selectedCode));
        countries.add(new Country(R.drawable.flag_za, R.drawable.flag_za_round, context.getString(R.string.south_english), "za", "en", selectedCode));
        countries.add(new Country(R.drawable.flag_tanzania, R.drawable.flag_tanzania_round, context.getString(R.string.tanzania_english), "tz", "en", selectedCode));
        countries.add(new Country(R.drawable.flag_zambia, R.drawable.flag_zambia_round, context.getString(R.string.zambia_english), "zm", "en", selectedCode));
        countries.add(new Country(R.drawable.flag_ug, R.drawable.flag_ug_round, context.getString(R.string.uganda_english), "ug", "en", selectedCode));
        countries.add(new Country(R.drawable.flag_zimbabwe, R.drawable.flag_zimbabwe_round, context.getString(R.string.zimbabwe_english), "zw", "en", selectedCode));
        countries.add(new Country(R.drawable.flag_ethiopia, R.drawable.flag_ethiopia_round, context.getString(R.string.ethiopia_english), "et", "en", selectedCode));
        countries.add(new Country(R.drawable.flag_liberia, R.drawable.flag_liberia_round, context.getString(R.string.liberia_english), "lr", "en", selectedCode));
        countries.add(new Country(R.drawable.flag_sierraleone, R.drawable.flag_sierraleone_round, context.getString(R.string.sierra_leone_english), "sl", "en", selectedCode));
        countries.add(new Country(R.drawable.flag_malawi, R.drawable.flag_malawi_round, context.getString(R.string.malawi_english), "mw", "en", selectedCode));
        countries.add(new Country(R.drawable.flag_gambia, R.drawable.flag_gambia_round, context.getString(R.string.gambia_english), "gm", "en", selectedCode));
        countries.add(new Country(R.drawable.flag_southsudan, R.drawable.flag_southsudan_round, context.getString(R.string.south_sudan_english), "ss", "en", selectedCode));
    }

    public static Country getSelectedCountry() {
        // The list is built lazily here too, so this works before getCountries is ever called.
        if (countries.size() == 0) {
            loadCountries(App.instance);
        }

        for (Country country : countries) {
            // Matches on the code only and re-reads getCountryCode for each entry. A stored "none"
            // or "global" matches nothing, so the method returns null.
            if (country.countryCodeName.equals(getCountryCode())) {
                return country;
            }
        }
        return null;
    }

    public static int getFlagResId() {
        // Covers every code in loadCountries plus "global".
        switch (getCountryCode()) {
            case "ng":
                return R.drawable.flag_ng;
            case "ke":
                return R.drawable.flag_ke;
            case "gh":
                return R.drawable.flag_gh;
            case "eg":
                return R.drawable.flag_eg;
            case "za":
                return R.drawable.flag_za;
            case "tz":
                return R.drawable.flag_tanzania;
            case "zm":
                return R.drawable.flag_zambia;
            case "ug":
                return R.drawable.flag_ug;
            case "zw":
                return R.drawable.flag_zimbabwe;
            case "et":
                return R.drawable.flag_ethiopia;
            case "lr":
                return R.drawable.flag_liberia;
            case "sl":
                return R.drawable.flag_sierraleone;
            case "mw":
                return R.drawable.flag_malawi;
            case "gm":
                return R.drawable.flag_gambia;
            case "ss":
                return R.drawable.flag_southsudan;
            case "global":
                return R.drawable.flag_global;
        }
        // Any other code, including "none", shows the Nigerian flag, in line with the "2" default
        // channel in getChannelId.
        return R.drawable.flag_ng;
    }
}
