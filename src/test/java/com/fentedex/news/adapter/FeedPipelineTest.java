/*
 * Pushes one BaseResponse through the article-feed operators in load order: code check on the
 * whole response, flattening into single articles, timestamping, then the validity filter,
 * collected into a list. One test mixes valid and invalid articles and checks which survive, in
 * what order and with what stamp. The other gives a non-success bizCode and checks the error
 * message the chain fails with.
 */
package com.fentedex.news.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fentedex.news.data.BaseResponse;
import com.fentedex.news.data.ListArticle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.Single;

/**
 * The news feed's response chain (ArticleRepository.loadArticles): a failed bizCode fails the
 * load, articles without a title or an id are dropped, the rest are stamped with the load time.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FeedPipelineTest {

    /**
     * Sets only id and title, so each case differs just in the two fields the filter decides on.
     */
    private static ListArticle article(String id, String title) {
        ListArticle article = new ListArticle();
        article.id = id;
        article.title = title;
        return article;
    }

    @SuppressWarnings("unchecked")
    private static Single<List<Object>> load(BaseResponse<List<ListArticle>> response) {
        // The code check sees the whole response before it is split, so a bad bizCode fails the
        // load before any article is emitted; filter comes last, so toList keeps survivors in
        // input order.
        return Observable.<Object>just(response)
                .doOnNext(ResponseCodeChecker.INSTANCE)
                .flatMap(ResponseFlattener.INSTANCE)
                .map(ArticleTimestamper.INSTANCE)
                .filter(ArticleValidator.INSTANCE)
                .toList();
    }

    @Test
    public void keepsOnlyArticlesWithTitleAndIdAndStampsThem() {
        BaseResponse<List<ListArticle>> response = new BaseResponse<>();
        // 10000 is the code this test treats as success. Of the four articles, "2" has an empty
        // title and the third has a null id, so only "1" and "4" remain.
        response.bizCode = 10000;
        response.data = Arrays.asList(article("1", "One"), article("2", ""), article(null, "Three"), article("4", "Four"));
        // Taken before the load, so a stamp made during it must be at or above this value.
        long before = System.currentTimeMillis();

        List<Object> loaded = load(response).blockingGet();

        assertEquals(2, loaded.size());
        assertEquals("1", ((ListArticle) loaded.get(0)).id);
        assertEquals("4", ((ListArticle) loaded.get(1)).id);
        assertTrue(((ListArticle) loaded.get(0)).updateTime >= before);
    }

    @Test
    public void otherBizCodeFailsTheLoad() {
        BaseResponse<List<ListArticle>> response = new BaseResponse<>();
        response.bizCode = 20001;
        response.data = Arrays.asList(article("1", "One"));

        Throwable error = null;
        try {
            load(response).blockingGet();
        } catch (RuntimeException e) {
            error = e;
        }
        // If blockingGet did not throw, error stays null and this line fails with a
        // NullPointerException rather than passing.
        assertEquals("code err", error.getMessage());
    }
}
