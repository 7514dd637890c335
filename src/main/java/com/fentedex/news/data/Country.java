/*
 * One selectable country, with its two icon resources, a display name, and country and language
 * codes. The constructor marks it selected when its country code equals the given code.
 */
package com.fentedex.news.data;

import android.support.annotation.DrawableRes;

public class Country {
    @DrawableRes
    public int icon;
    @DrawableRes
    public int roundIcon;
    public String displayName;
    public String countryCodeName;
    public String languageCodeName;
    public boolean selected;

    public Country(int icon, int roundIcon, String displayName, String countryCodeName, String languageCodeName, String selectedCode) {
        this.icon = icon;
        this.roundIcon = roundIcon;
        this.displayName = displayName;
        this.countryCodeName = countryCodeName;
        this.languageCodeName = languageCodeName;
        // countryCodeName must be non-null or this throws; a null selectedCode just gives false.
        selected =  countryCodeName.equals(selectedCode);
    }
}
