/*
 * Checks LocaleHelper: parsing "fr" and applying it leaves French as the first and only locale in
 * the application's resource configuration, and parsing an empty string gives Locale.getDefault().
 */
package com.fentedex.news.locale;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

/**
 * The language switch of the country manager: the chosen language becomes the resources' locale.
 */
@RunWith(RobolectricTestRunner.class)
public class LocaleHelperTest {

    @Test
    public void chosenLanguageBecomesTheOnlyLocale() {
        Context context = RuntimeEnvironment.getApplication();
        LocaleHelper.updateLocale(context, LocaleHelper.parseLocale("fr"));
        assertEquals("fr", context.getResources().getConfiguration().getLocales().get(0).getLanguage());
        // A size of 1 means the device's other locales are not kept behind the chosen one.
        assertEquals(1, context.getResources().getConfiguration().getLocales().size());
    }

    @Test
    public void emptyLanguageKeepsTheDeviceDefault() {
        assertEquals(Locale.getDefault(), LocaleHelper.parseLocale(""));
    }
}
