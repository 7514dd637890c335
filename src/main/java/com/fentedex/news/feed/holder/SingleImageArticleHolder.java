/*
 * Binds a ListArticle into a feed row with one picture beside the title, publisher, time and
 * comment count, plus a followed-source label on the follow channel. bindData resets the picture
 * and label first, since the holder is reused, then fills each part from the article. The row and
 * its not-interested button are tagged with the article so onClick can report it, or mark it
 * clicked and open it.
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

public final class SingleImageArticleHolder extends NewsViewHolder<ListArticle>
        implements View.OnClickListener{

    private TextView title;
    private ImageView pic;
    private ImageView logoImg;
    private TextView source;
    private TextView publishTime;
    private TextView commentNum;
    private ImageView notInterest;
    private View commentPic;
    private AppCompatImageView followLogo;
    private TextView followName;
    private View labelLayout;

    public SingleImageArticleHolder(@NonNull Activity activity, @NonNull BaseFragment fragment, @NonNull View itemView) {
        super(activity, fragment,itemView);
    }

    @Override
    public void initViews(@NonNull View itemView) {
        followLogo = itemView.findViewById(R.id.iv_logo);
        followName = itemView.findViewById(R.id.tv_name);
        labelLayout = itemView.findViewById(R.id.ll_label);

        title = itemView.findViewById(R.id.title);
        pic =  itemView.findViewById(R.id.pic);
        source = itemView.findViewById(R.id.source);
        logoImg = itemView.findViewById(R.id.logo_img);
        publishTime = itemView.findViewById(R.id.publish_time);
        commentPic = itemView.findViewById(R.id.comment_pic);
        commentNum = itemView.findViewById(R.id.comment_num);
        notInterest = itemView.findViewById(R.id.not_interest);

        notInterest.setOnClickListener(this);
        itemView.setOnClickListener(this);
    }

    @Override
    public void bindData() {
        // Clearing and hiding the picture up front keeps a recycled row from showing the last
        // article's image when this one has none or abTestEnabled is set.
        pic.setImageDrawable(null);
        pic.setVisibility(View.GONE);

        ListArticle listArticle = item;

        labelLayout.setVisibility(View.GONE);
        followName.setText("");
        followLogo.setImageResource(R.drawable.ic_ico_label_2);
        // The label is shown only for the "follow" channel with a non-empty follows list, using
        // its first entry; the reset above covers every other case.
        if ("follow".equals(channelId)&&listArticle.follows!=null&&listArticle.follows.size()>0){
            labelLayout.setVisibility(View.VISIBLE);
            followName.setText(listArticle.follows.get(0).name);
            followService.loadImage(followLogo.getContext(),listArticle.follows.get(0).logo,followLogo,R.drawable.ic_ico_label_2,R.drawable.ic_ico_label_2);
        }

        itemView.setTag(item);
        notInterest.setTag(item);
        String titleStr = getDisplayTitle(listArticle);
        title.setText(titleStr);
        // Hex colors for the two states are reapplied on each bind, so a rebind after onClick's
        // blue_grey uses the clicked hex color.
        if (listArticle.isClicked){
            title.setTextColor(Color.parseColor("#9ca0ab"));
        }else {
            title.setTextColor(Color.parseColor("#1b1e25"));
        }

        if (abTestEnabled){
            pic.setVisibility(View.GONE);
        }else {
            // One URL is enough here; with three URLs, only the first is loaded.
            if (listArticle.imgUrls!=null&&listArticle.imgUrls.size()>0){
                pic.setVisibility(View.VISIBLE);
                followService.loadImage(pic.getContext(),listArticle.imgUrls.get(0),pic,R.drawable.ic_default,R.drawable.ic_default);
            }
        }
        if (listArticle.publisher!=null) {
            source.setVisibility(View.VISIBLE);
            logoImg.setVisibility(View.VISIBLE);
            source.setText(listArticle.publisher.name);
            // A publisher with an empty logo URL still shows its name but hides the logo view.
            if (!TextUtils.isEmpty(listArticle.publisher.logo)){
                logoImg.setVisibility(View.VISIBLE);
                followService.loadImage(logoImg.getContext(),listArticle.publisher.logo,logoImg,R.drawable.ic_default,R.drawable.ic_default);
            }else {
                logoImg.setVisibility(View.GONE);
            }
        }else {
            source.setVisibility(View.GONE);
            logoImg.setVisibility(View.GONE);
        }
        publishTime.setText(TimeAgoUtils.getRelativeTime(listArticle.updateTime,false));
        // formatCount output is set before the zero check, which then hides both comment views for
        // a count of 0.
        commentNum.setText(formatCount(listArticle.commentNum));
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
        // The article comes from the tapped view's tag, set in bindData, rather than from item.
        if (id == R.id.not_interest){
            ReportActivity.startReport(activity,listArticle.id, 0,channelId,false);
        }else {
            // Marking the article lets later binds keep the clicked title color.
            listArticle.isClicked = true;
            title.setTextColor(publishTime.getResources().getColor(R.color.blue_grey));
            this.openArticle(listArticle);
        }
    }
}
