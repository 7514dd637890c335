package com.fentedex.news.data;

import java.util.List;

/**
 * Answer of the ads query: the spots asked for.
 */
public class AdsData {
    public List<AdSpots> adSpots;
}
