/*
 * Builds each emoji pager page as a new table of 3 rows by 7 columns from one EmojiPageSlice. The
 * bottom-right cell is always a delete icon, and the other 20 cells show the slice's emojis in
 * order, which matches the 20-per-slice split done by EmojiSelectLayout.
 */
package com.fentedex.news.widget.emojicon;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.fentedex.news.widget.emojicon.data.EmojiPageSlice;
import com.netease.tech.plugin.utils.Tools;
import com.transsnet.news.more.R;

import java.util.List;

public final class EmojiPagerAdapter extends PagerAdapter {
    private Context context;
    private List<EmojiPageSlice> pages;

    /**
     * Read when a page is built, so a listener set later reaches only pages instantiated after
     * that.
     */
    View.OnClickListener itemClickListener;

    public EmojiPagerAdapter(Context context, List<EmojiPageSlice> pages) {
        this.pages = pages;
        this.context = context;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page object is its TableLayout view, so an identity check is enough.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((TableLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        TableLayout tableLayout = new TableLayout(context);
        TableLayout.LayoutParams params = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT);
        tableLayout.setLayoutParams(params);
        tableLayout.setStretchAllColumns(true);

        container.addView(tableLayout);
        int containerHeight = container.getMeasuredHeight();
        EmojiPageSlice page = pages.get(position);
        int row = 3;
        int col = 7;
        int index;
        for (int i = 0; i < row; i++) {
            TableRow tableRow = new TableRow(context);
            for (int j = 0; j < col; j++) {
                // Row 2, column 6 is the 21st cell, reserved for the delete icon.
                if ((i == 2) && (j == col - 1)) {
                    ImageView iv = new ImageView(context);
                    TableRow.LayoutParams Params = new TableRow.LayoutParams(
                            TableRow.LayoutParams.MATCH_PARENT,
                            TableRow.LayoutParams.MATCH_PARENT);
                    iv.setImageResource(R.drawable.icon_del_emoji);
                    iv.setScaleType(ImageView.ScaleType.CENTER);
                    iv.setLayoutParams(Params);
                    iv.setOnClickListener(itemClickListener);

                    tableRow.addView(iv);
                } else {
                    // Cells map to slice positions 0 to 19; e.g. row 1, column 3 is index 10.
                    index = (i * col) + j;

                    EmojiconTextView emoji = new EmojiconTextView(context);
                    emoji.setGravity(Gravity.CENTER);

                    int width = Tools.getPixelByDip(context, 27);
                    emoji.setTextSize(22.0f);

                    // The container's free height after three 27 dp cells is split into six gaps,
                    // with half a gap above and below each cell. E.g. 600 px with 27 dp at 54 px
                    // gives (600 - 162) / 6 = 73, so each side gets 36 px.
                    int space = (containerHeight - (width * 3)) / 6;
                    emoji.setPadding(Tools.getPixelByDip(context, 5), space / 2, Tools.getPixelByDip(context, 5), space / 2);
                    // A short last slice fills its remaining cells with disabled blanks; e.g. 5
                    // emojis leave indices 5 to 19 empty.
                    if (page.emojis.size() > index) {
                        emoji.setText(page.emojis.get(index).value);
                        emoji.setOnClickListener(itemClickListener);
                    } else {
                        emoji.setText(" ");
                        emoji.setEnabled(false);
                    }
                    tableRow.addView(emoji);
                }
            }
            tableLayout.addView(tableRow);
        }

        return tableLayout;
    }

}
