package com.fentedex.news.data;

import java.util.List;

/**
 * An ad spot and the ads placed in it.
 */
public class AdSpots {
    public List<Ads> ads;

    /**
     * The first ad of this spot, or null when it holds none.
     */
    public Ads getFirstAd() {
        return ads == null || ads.isEmpty() ? null : ads.get(0);
    }
}
