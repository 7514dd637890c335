package com.fentedex.news.newsdetail.types;

import static org.junit.Assert.assertTrue;

import com.fentedex.news.newsdetail.ReaderConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Reader mode: in a right-to-left configuration (Arabic) the article template is told to lay
 * out right to left.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsContentJSTest {

    @Test
    @Config(qualifiers = "ar-ldrtl")
    public void readerTemplateLaysOutRightToLeft() {
        assertTrue(new NewsContentJS(new ReaderConfig()).isRTL());
    }
}
