/*
 * Binds a ListArticle into a text-only feed row: title, followed-source label, publisher name and
 * logo, relative publish time and comment count. bindData resets the label before filling it,
 * since the holder is reused across articles and channels. Both the row and the not-interested
 * button are tagged with the article. onClick uses that tag to start a report, or to mark the
 * article clicked and open it.
 */
package com.fentedex.news.feed.holder;

import android.app.Activity;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentedex.news.base.BaseFragment;
import com.fentedex.news.data.ListArticle;
import com.fentedex.news.detailmore.ReportActivity;
import com.fentedex.news.util.TimeAgoUtils;
import com.transsnet.news.more.R;

public final class TextArticleHolder extends NewsViewHolder<ListArticle>
        implements View.OnClickListener{

    private TextView title;
    private ImageView logo;
    private TextView source;
    private TextView publishTime;
    private TextView commentNum;
    private ImageView notInterest;
    private View commentPic;
    private AppCompatImageView followLogo;
    private TextView followName;
    private View labelLayout;

    public TextArticleHolder(@NonNull Activity activity, @NonNull BaseFragment fragment, @NonNull View itemView) {
        super(activity, fragment,itemView);
    }

    @Override
    public void initViews(@NonNull View itemView) {
        followLogo = itemView.findViewById(R.id.iv_logo);
        followName = itemView.findViewById(R.id.tv_name);
        labelLayout = itemView.findViewById(R.id.ll_label);

        title = itemView.findViewById(R.id.title);
        source = itemView.findViewById(R.id.source);
        logo = itemView.findViewById(R.id.logo_img);
        publishTime = itemView.findViewById(R.id.publish_time);
        commentPic = itemView.findViewById(R.id.comment_pic);
        commentNum = itemView.findViewById(R.id.comment_num);
        notInterest = itemView.findViewById(R.id.not_interest);

        notInterest.setOnClickListener(this);
        itemView.setOnClickListener(this);
    }

    @Override
    public void bindData() {
        ListArticle listArticle = item;
        // The label is reset first, so outside the follow channel a recycled row keeps it hidden
        // with empty text and the default icon.
        labelLayout.setVisibility(View.GONE);
        followName.setText("");
        followLogo.setImageResource(R.drawable.ic_ico_label_2);
        // On the follow channel, the first entry of follows supplies the name and logo; a null or
        // empty list keeps the label hidden.
        if ("follow".equals(channelId)){
            if (listArticle.follows!=null&&listArticle.follows.size()>0){
                labelLayout.setVisibility(View.VISIBLE);
                followName.setText(listArticle.follows.get(0).name);
                followService.loadImage(followLogo.getContext(),listArticle.follows.get(0).logo,followLogo,R.drawable.ic_ico_label_2,R.drawable.ic_ico_label_2);
            }else {
                labelLayout.setVisibility(View.GONE);
            }
        }


        // onClick casts these tags back to ListArticle, so they are refreshed on every bind.
        itemView.setTag(item);
        notInterest.setTag(item);
        String titleStr = getDisplayTitle(listArticle);
        title.setText(titleStr);
        // The title color comes from isClicked on each bind; the blue_grey that onClick sets
        // directly lasts only until the next bind.
        if (listArticle.isClicked){
            title.setTextColor(Color.parseColor("#9ca0ab"));
        }else {
            title.setTextColor(Color.parseColor("#1b1e25"));
        }
        // The name shows whenever a publisher exists, but the logo also needs a non-empty URL; no
        // publisher hides both.
        if (listArticle.publisher!=null) {
            source.setVisibility(View.VISIBLE);
            logo.setVisibility(View.VISIBLE);
            source.setText(listArticle.publisher.name);
            if (!TextUtils.isEmpty(listArticle.publisher.logo)){
                logo.setVisibility(View.VISIBLE);
                followService.loadImage(logo.getContext(),listArticle.publisher.logo,logo,R.drawable.ic_default,R.drawable.ic_default);
            }else {
                logo.setVisibility(View.GONE);
            }
        }else {
            source.setVisibility(View.GONE);
            logo.setVisibility(View.GONE);
        }
        publishTime.setText(TimeAgoUtils.getRelativeTime(listArticle.updateTime,false));
        commentNum.setText(formatCount(listArticle.commentNum));
        // A count of 0 hides the icon and the number, so the text set just above is not seen.
        if (listArticle.commentNum == 0){
            commentPic.setVisibility(View.GONE);
            commentNum.setVisibility(View.GONE);
        }else {
            commentPic.setVisibility(View.VISIBLE);
            commentNum.setVisibility(View.VISIBLE);
        }

        reportExposure(listArticle);
    }

    @Override
    public void onClick(View v) {
        ListArticle listArticle = (ListArticle) v.getTag();
        int id = v.getId();
        // A tap on the not-interested button opens ReportActivity for the article's id and this
        // channel; any other tap on the row opens the article.
        if (id == R.id.not_interest){
            ReportActivity.startReport(activity,listArticle.id, 0,channelId,false);
        }else {
            listArticle.isClicked = true;
            title.setTextColor(publishTime.getResources().getColor(R.color.blue_grey));
            this.openArticle(listArticle);
        }
    }
}
