/*
 * A video player view built on VideoLayout that binds one shared click listener to its
 * full-screen, back, preview-play, replay, retry and lock controls and switches between inline and
 * full-screen layouts. Taps that start or replay playback go out to playerListener, while the
 * PlayViewCallback returned by getPlayViewListener routes player events back into this view's
 * reset, error, retry and controller methods. Clicks and full-screen changes use the activity
 * field for orientation, window flags and back navigation, so it must be set first. The canPlay,
 * mobileAllow and autoPlay flags decide whether preview taps start playback and how a reset ends.
 */
package com.news.player.widget;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.news.player.R;
import com.news.player.listener.PlaybackViewListener;
import com.news.player.util.DisplayUtils;
import com.news.player.util.NetworkUtils;

public class BaseVideoView extends VideoLayout {
  /**
   * Defaults to true; when false, taps on the preview are ignored and onPlayClick is not sent.
   */
  private boolean canPlay = true;
  /**
   * Becomes true when retry is tapped while errorView is in its mobile state.
   */
  public boolean mobileAllow;
  /**
   * Read by onPlaybackReset: when true, the poster is shown instead of the preview and the flag is
   * cleared, so it affects only the next reset.
   */
  private boolean autoPlay;
  private View.OnClickListener clickListener = new View.OnClickListener() {
    @Override
    public final void onClick(View view) {
      if (view.getId() == R.id.exo_full_screen) {
        // With full screen enabled, the button toggles the layout in place; otherwise it only
        // requests the orientation opposite to the current one.
        if (BaseVideoView.this.fullScreenEnabled) {
          BaseVideoView.this.setFullScreen(!BaseVideoView.this.isFullScreen);
        } else {
          if (DisplayUtils.isLandscape(BaseVideoView.this.activity)) {
            BaseVideoView.this.activity.setRequestedOrientation(
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
          } else {
            BaseVideoView.this.activity.setRequestedOrientation(
                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
          }
        }
      } else if (view.getId() == R.id.exo_control_back) {
        // Back in full screen forces portrait, unchecks the full-screen toggle so its state
        // matches, then restores the inline layout; outside full screen it is an ordinary back
        // press.
        if (BaseVideoView.this.isFullScreen) {
          BaseVideoView.this.activity.setRequestedOrientation(
              ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
          BaseVideoView.this.getFullScreenView().setChecked(false);
          BaseVideoView.this.setFullScreen(false);
        } else {
          BaseVideoView.this.activity.onBackPressed();
        }
      } else if (view.getId() == R.id.exo_preview_play
          || view.getId() == R.id.exo_preview_container_id) {
        if (BaseVideoView.this.canPlay && BaseVideoView.this.playerListener != null) {
          BaseVideoView.this.playerListener.onPlayClick();
        }
      } else if (view.getId() == R.id.exo_replay_txt) {
        // The replay control is hidden before the listener is told, so it disappears even when no
        // listener is set.
        BaseVideoView.this.errorView.setReplayVisiblity(8);
        if (BaseVideoView.this.playerListener != null) {
          BaseVideoView.this.playerListener.onReplayClick();
        }
      } else if (view.getId() == R.id.exo_lock_img) {
        // Locking turns off and hides the player controller, and unlocking turns it back on and
        // shows it. The lock icon ends up visible in both states, because unlocking sets it to
        // VISIBLE again after the toggle.
        BaseVideoView.this.locked = !BaseVideoView.this.locked;
        BaseVideoView.this.setLockVisibility(BaseVideoView.this.locked ? VISIBLE : 8);
        if (BaseVideoView.this.locked) {
          BaseVideoView.this.playerView.setUseController(false);
          BaseVideoView.this.playerView.hideControls();
        } else {
          BaseVideoView.this.playerView.setUseController(true);
          BaseVideoView.this.playerView.showControls();
          BaseVideoView.this.setLockVisibility(VISIBLE);
        }
      } else if (view.getId() == R.id.exo_error_continue_retry) {
        // Retrying from the mobile-network error sets mobileAllow before playback is requested;
        // the play request goes out only when a network is available and a listener is set.
        if (BaseVideoView.this.errorView != null && BaseVideoView.this.errorView.isMobile) {
          BaseVideoView.this.mobileAllow = true;
        }
        if (BaseVideoView.this.activity != null
            && NetworkUtils.isNetworkAvailable(BaseVideoView.this.activity)
            && BaseVideoView.this.playerListener != null) {
          BaseVideoView.this.playerListener.onPlayClick();
        }
      }
    }
  };

  public BaseVideoView(@NonNull Context context) {
    this(context, null);
  }

  public BaseVideoView(@NonNull Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public BaseVideoView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    // Every control shares clickListener, which tells them apart by view id; the preview container
    // may be absent from the layout, so it is bound only when found.
    topControls.findViewById(R.id.exo_full_screen)
        .setOnClickListener(clickListener);
    topControls.findViewById(R.id.exo_control_back)
        .setOnClickListener(clickListener);
    previewLayout.findViewById(R.id.exo_preview_play)
        .setOnClickListener(clickListener);
    errorView.findViewById(R.id.exo_replay_txt)
        .setOnClickListener(clickListener);
    errorView.findViewById(R.id.exo_error_continue_retry)
        .setOnClickListener(clickListener);
    lockView.findViewById(R.id.exo_lock_img)
        .setOnClickListener(clickListener);
    if (findViewById(R.id.exo_preview_container_id) != null) {
      findViewById(R.id.exo_preview_container_id)
          .setOnClickListener(clickListener);
    }
  }

  public void setActivity(Activity activity) {
    this.activity = activity;
  }

  /**
   * Sets the view to full width and a height taken from the video's aspect ratio, capped at square
   * and never below heightDp. For example, on a 1080 px wide screen a 720 by 1280 video gives
   * ratio 0.5625 and 607 px, raised to heightPx if that is larger; a 1920 by 1080 portrait video
   * is capped at ratio 1, giving 1080 px.
   */
  public final void adjustLayout(int height, int width, int heightDp, int maxRatioWidthDP, int leftMarginDP) {
    int heightPx = DisplayUtils.dpToPx(activity, heightDp);
    float ratio = (float) height / width;
    ratio = ratio > 1.0f ? 1.0f : ratio;
    DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
    int screenWidth = displayMetrics.widthPixels;
    int videoHeight = (int) (screenWidth * ratio);
    if (heightPx > videoHeight) {
      videoHeight = heightPx;
    }

    ViewGroup.LayoutParams params = getLayoutParams();
    // Existing margin params are reused and other params are wrapped so margins can be set; only
    // the left margin comes from leftMarginDP, and the right margin converts to 0.
    ViewGroup.MarginLayoutParams marginLayoutParams = (params instanceof ViewGroup.MarginLayoutParams)
        ?
        (ViewGroup.MarginLayoutParams) params : new ViewGroup.MarginLayoutParams(params);
    marginLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
    marginLayoutParams.height = videoHeight;
    marginLayoutParams.setMargins(DisplayUtils.dpToPx(activity, leftMarginDP),
        0,
        DisplayUtils.dpToPx(activity, 0),
        0);
    setLayoutParams(marginLayoutParams);
  }

  /**
   * Entering full screen hides the bottom bar and shows the title and lock, with the top controls
   * shown only outside compactMode. Leaving it restores the inline controls, or in compactMode
   * keeps the bottom bar and title hidden. Both paths change the window flags first and then call
   * setLand and updateLayout.
   */
  public final void setFullScreen(boolean value) {
    if (value) {
      setBottomVisibility(View.GONE);
      if (!this.compactMode) {
        setControlTopVisibility(View.VISIBLE);
      }
      setTitleVisibility(View.VISIBLE);
      setLockVisibility(View.VISIBLE);
      DisplayUtils.enterFullScreen(this.activity);
      // immersive sticky mode with hidden status and navigation bars
      this.activity.getWindow()
          .getDecorView()
          .setSystemUiVisibility(5638);
    } else {
      if (this.compactMode) {
        setBottomVisibility(View.GONE);
        setTitleVisibility(View.GONE);
      } else {
        setBottomVisibility(View.VISIBLE);
        setTopTitleVisibility(View.GONE);
        setTopMoreVisibility(View.VISIBLE);
        setControlTopVisibility(View.GONE);
        setTitleVisibility(View.GONE);
      }
      setLockVisibility(View.GONE);
      DisplayUtils.exitFullScreen(this.activity);
      // light status bar
      this.activity.getWindow()
          .getDecorView()
          .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
    setLand(value);
    updateLayout();
  }

  @Override
  protected void onDetachedFromWindow() {
    // Detaching is reported to the listener whether or not playback had finished.
    super.onDetachedFromWindow();
    if (playerListener != null) {
      playerListener.onViewDetached();
    }
  }

  public void setCanPlay(boolean allow) {
    this.canPlay = allow;
  }

  public boolean getCanPlay() {
    return this.canPlay;
  }

  /**
   * Only disallowing touches errorView, clearing its mobile state; passing true leaves errorView
   * as it is.
   */
  public void setMobileAllow(boolean allow) {
    mobileAllow = allow;
    if (errorView != null && !allow) {
      errorView.setIsMobile(false);
    }
  }

  public void setAutoPlay(boolean autoPlay) {
    this.autoPlay = autoPlay;
  }

  public PlaybackViewListener getPlayViewListener() {
    // Each call returns a new callback, and every one of them acts on this same view.
    return new PlayViewCallback();
  }

  /**
   * Adapts player events to this view's layout methods; apart from the reset and full-screen
   * handlers, each one forwards to a single method of the view.
   */
  private final class PlayViewCallback implements PlaybackViewListener {
    @Override
    public final void onPlaybackReset() {
      setPosterVisibility(View.GONE);
      resetPreview();
      resetControls();
      setLockVisibility(View.GONE);
      resetPlayback();
      playerView.setControllerAutoShow(false);
      playerView.hideControls();
      // The bottom bar stays hidden in compactMode and in full screen, the same rule setFullScreen
      // follows.
      if (compactMode || isFullScreen) {
        setBottomVisibility(View.GONE);
      } else {
        setBottomVisibility(View.VISIBLE);
      }
      if (!autoPlay) {
        onPreviewVisibilityChange(View.VISIBLE);
      } else {
        setPosterVisibility(View.VISIBLE);
        autoPlay = false;
      }
    }

    @Override
    public final void onExitFullScreen() {
      // Same sequence as the back button in full screen: request portrait, uncheck the toggle,
      // then return to the inline layout.
      activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
      getFullScreenView().setChecked(false);
      setFullScreen(false);
    }

    @Override
    public final void onRetry() {
      retry();
    }

    @Override
    public final void onPlayRequested() {
      play();
    }

    @Override
    public final void onError(boolean retry, String error) {
      showError(retry, error);
    }

    @Override
    public final void onPreviewVisibilityChange(int visible) {
      setPreviewLayoutVisibility(visible);
    }

    @Override
    public final void resetPreview() {
      previewController.reset();
    }

    @Override
    public final void onReplay() {
      replay();
    }

    @Override
    public final void onControllerShow() {
      showController();
    }

    @Override
    public final void onControllerHide() {
      hideController();
    }

    @Override
    public final void onLoadingChange() {
      updateLoading();
    }
  }
}
