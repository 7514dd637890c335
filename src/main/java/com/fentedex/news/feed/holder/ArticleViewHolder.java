/*
 * Binds a ListArticle into a feed row with a title, an optional picture, the publisher name, a
 * relative publish time and a comment count. initViews must run before bindData, since it looks up
 * the views and saves the title's original colors. bindData tags both the row and the
 * not-interested button with the article, and onClick reads that tag back, so a click acts on the
 * article currently bound. A tap on the button opens ReportActivity; a tap anywhere else marks the
 * article clicked and opens it.
 */
package com.fentedex.news.feed.holder;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentedex.news.base.BaseFragment;
import com.fentedex.news.data.ListArticle;
import com.fentedex.news.detailmore.ReportActivity;
import com.fentedex.news.util.TimeAgoUtils;
import com.fentedex.news.widget.CircleImageView;
import com.transsnet.news.more.R;

public final class ArticleViewHolder extends NewsViewHolder<ListArticle>
        implements View.OnClickListener{

    CircleImageView logo;
    TextView title;
    CircleImageView pic;
    ImageView notInterest;
    TextView source;
    TextView publishTime;
    TextView commentNum;
    View commentPic;
    private ColorStateList defaultTitleColors;

    public ArticleViewHolder(@NonNull Activity activity, @NonNull BaseFragment fragment, @NonNull View itemView) {
        super(activity, fragment,itemView);
    }

    @Override
    public void initViews(@NonNull View itemView){
        title = itemView.findViewById(R.id.title_text);
        // Saved before any bind changes the color, so unclicked rows can get back the layout's
        // color after a recycled clicked row turned it blue_grey.
        defaultTitleColors = title.getTextColors();
        pic =  itemView.findViewById(R.id.pic);
        notInterest = itemView.findViewById(R.id.not_interest);
        logo = itemView.findViewById(R.id.logo_img);
        source = itemView.findViewById(R.id.source);
        publishTime = itemView.findViewById(R.id.publish_time);
        commentPic = itemView.findViewById(R.id.comment_pic);
        commentNum = itemView.findViewById(R.id.comment_num);

        notInterest.setOnClickListener(this);
        itemView.setOnClickListener(this);
    }

    @Override
    public void bindData() {
        ListArticle listArticle = item;
        itemView.setTag(item);
        notInterest.setTag(item);
        String titleStr = getDisplayTitle(listArticle);
        title.setText(titleStr);
        if (listArticle.isClicked){
            title.setTextColor(title.getResources().getColor(R.color.blue_grey));
        }else {
            title.setTextColor(defaultTitleColors);
        }
        // With abTestEnabled set, the picture is hidden even when the article has image URLs.
        if (abTestEnabled){
            pic.setVisibility(View.GONE);
        }else {
            // Only the first URL is used; a null or empty list hides the picture, so a recycled
            // row shows no image from the previous article.
            if (listArticle.imgUrls!=null&&listArticle.imgUrls.size()!=0){
                pic.setVisibility(View.VISIBLE);
                followService.loadImage(pic.getContext(),listArticle.imgUrls.get(0),pic,R.drawable.ic_default,R.drawable.ic_default);
            }else {
                pic.setVisibility(View.GONE);
            }
        }

        if (listArticle.publisher!=null) {
            source.setVisibility(View.VISIBLE);
            source.setText(listArticle.publisher.name);
        }else {
            source.setVisibility(View.GONE);
        }
        publishTime.setText(TimeAgoUtils.getRelativeTime(listArticle.updateTime,false));
        // A zero count hides both the icon and the number; otherwise formatCount turns the count
        // into the displayed text.
        if (listArticle.commentNum == 0){
            commentPic.setVisibility(View.GONE);
            commentNum.setVisibility(View.GONE);
        }else {
            commentNum.setText(formatCount(listArticle.commentNum));
            commentPic.setVisibility(View.VISIBLE);
            commentNum.setVisibility(View.VISIBLE);
        }
        reportExposure(listArticle);
    }

    @Override
    public void onClick(View v) {
        ListArticle listArticle = (ListArticle) v.getTag();
        int id = v.getId();
        if (id == R.id.not_interest){
            ReportActivity.startReport(activity,listArticle.id,0,channelId,false);
        }else {
            // Setting isClicked on the article itself keeps the blue_grey title when the row is
            // rebound later.
            listArticle.isClicked = true;
            title.setTextColor(title.getResources().getColor(R.color.blue_grey));
            this.openArticle(listArticle);
        }
    }
}
