/*
 * Shows a bottom sheet offering dislike, report and cancel for one content item. Dislike and
 * report each close the sheet and open ReportActivity at the matching page, passing the item and
 * channel from the arguments Bundle. The constructor casts its Activity to FragmentActivity, so it
 * must be given one.
 */
package com.fentedex.news.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentedex.news.detailmore.NotInterestFragment;
import com.fentedex.news.detailmore.ReportActivity;
import com.fentedex.news.detailmore.ReportReasonDialog;
import com.fentedex.news.util.ServiceLocator;
import com.netease.plugin.datacollection.service.NewsDataService;
import com.transsnet.news.more.R;

public class ReportDialog extends AlertDialog implements View.OnClickListener {

  private FragmentActivity activity;
  private View dislikeView;
  private View reportView;
  private TextView cancelView;
  private Bundle arguments;
  private NewsDataService dataService = ServiceLocator.getService(NewsDataService.class);

  public ReportDialog(Activity context, Bundle arguments) {
    super(context, R.style.ReportDialog);

    this.arguments = arguments;
    this.activity = (FragmentActivity) context;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // When a window exists, the sheet is pinned to the bottom at full width with content height,
    // and it does not close on a touch outside.
    Window window = getWindow();
    if (window != null) {
      window.setGravity(Gravity.BOTTOM);

      WindowManager.LayoutParams params = window.getAttributes();
      params.width = LinearLayout.LayoutParams.MATCH_PARENT;
      params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
      window.setAttributes(params);
      setCanceledOnTouchOutside(false);
    }

    // The views are looked up only after setContentView, since findViewById searches the layout
    // set here.
    setContentView(R.layout.report_dialog);

    dislikeView = findViewById(R.id.dislike_view);
    reportView = findViewById(R.id.report_view);
    cancelView = findViewById(R.id.cancel_report);

    dislikeView.setOnClickListener(this);
    reportView.setOnClickListener(this);
    cancelView.setOnClickListener(this);
  }


  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      // Cancel just dismisses. The other two branches call cancel(), which also fires any cancel
      // listener before dismissing.
      case R.id.cancel_report:
        dismiss();
        break;

      case R.id.dislike_view:
        // The sheet closes before the follow-up page opens, so only one is shown. The page runs in
        // ReportActivity, the host it finishes when done.
        cancel();
        openPage(NotInterestFragment.TAG);

        break;
      case R.id.report_view:
        cancel();
        openPage(ReportReasonDialog.TAG);
        break;
    }
  }

  /** Opens ReportActivity straight at the page with this tag, for the item in arguments. */
  private void openPage(String tag) {
    // The Bundle's itemId becomes contentId, fT becomes channelId, and the tag selects the page. A
    // missing key gives a null extra.
    activity.startActivity(new Intent(activity, ReportActivity.class)
        .putExtra("contentId", arguments.getString("itemId"))
        .putExtra("channelId", arguments.getString("fT"))
        .putExtra("page", tag));
  }
}
