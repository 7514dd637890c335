package com.news.player.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.exoplayer2.Player;
import com.news.player.R;
import com.news.player.controller.PlaybackControl;
import com.news.player.controller.listener.PlaybackListener;
import com.news.player.ui.player.view.PlayerViewWrapper;

/**
 * The video view's layout: the player surface, poster, loading indicator, top and bottom
 * controls, lock, preview and the error/replay panels, with the operations BaseVideoView and the
 * controller use to switch them.
 */
public class VideoLayout extends FrameLayout {
    Activity activity;
    boolean fullScreenEnabled;
    boolean isFullScreen;
    boolean compactMode;
    boolean locked;
    PlaybackListener playerListener;
    PlayerViewWrapper playerView;
    View topControls;
    View previewLayout;
    View lockView;
    ErrorView errorView;
    PreviewController previewController;
    public boolean rememberPosition;

    private PlaybackControl playingAction;
    private final View posterView;
    private final View loadingView;
    private final View controlTop;
    private final View bottomBar;
    private final TextView controlTitle;
    private final TextView topTitle;
    private final View topMore;
    private final ImageView previewImage;
    private final CompoundButton fullScreenView;
    /** The size given by the host, restored when leaving full screen. */
    private int embeddedWidth;
    private int embeddedHeight;
    private boolean sizeSaved;

    /** Follows the player's state to show the loading indicator while it buffers. */
    private final Player.EventListener loadingListener = new Player.EventListener() {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            updateLoading();
        }
    };

    public VideoLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.VideoLayout, defStyleAttr, 0);
        fullScreenEnabled = a.getBoolean(R.styleable.VideoLayout_fullScreenEnabled, false);
        compactMode = a.getBoolean(R.styleable.VideoLayout_compactMode, false);
        rememberPosition = a.getBoolean(R.styleable.VideoLayout_rememberPosition, false);
        a.recycle();
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
        LayoutInflater.from(context).inflate(R.layout.player_video_layout, this, true);
        playerView = findViewById(R.id.exo_player_view);
        // The poster a stop leaves is the preview: the cover with its play button.
        posterView = findViewById(R.id.exo_preview_layout);
        loadingView = findViewById(R.id.exo_loading);
        topControls = findViewById(R.id.exo_controls);
        controlTop = findViewById(R.id.exo_control_top);
        bottomBar = findViewById(R.id.exo_bottom_bar);
        controlTitle = findViewById(R.id.exo_control_title);
        topTitle = findViewById(R.id.exo_top_title);
        topMore = findViewById(R.id.exo_top_more);
        fullScreenView = findViewById(R.id.exo_full_screen);
        lockView = findViewById(R.id.exo_lock);
        previewLayout = findViewById(R.id.exo_preview_layout);
        previewImage = findViewById(R.id.exo_preview_image);
        previewController = new PreviewController(previewLayout);
        errorView = new ErrorView(findViewById(R.id.exo_error_root));
        playerView.getVideoSurfaceView().setVisibility(GONE);
        if (compactMode) {
            bottomBar.setVisibility(GONE);
        }
    }

    public Player.EventListener getLoadingListener() {
        return loadingListener;
    }

    public void setPlayCallback(PlaybackListener playerListener) {
        this.playerListener = playerListener;
    }

    public void setPlayingAction(PlaybackControl playingAction) {
        this.playingAction = playingAction;
    }

    public PlayerViewWrapper getPlayerView() {
        return playerView;
    }

    public ImageView getPreview() {
        return previewImage;
    }

    public CompoundButton getFullScreenView() {
        return fullScreenView;
    }

    public void setControlTitle(String title) {
        controlTitle.setText(title);
        topTitle.setText(title);
    }

    public void setControlTopVisibility(int visibility) {
        controlTop.setVisibility(visibility);
    }

    void setLockVisibility(int visibility) {
        lockView.setVisibility(visibility);
    }

    void setBottomVisibility(int visibility) {
        bottomBar.setVisibility(visibility);
    }

    void setTitleVisibility(int visibility) {
        controlTitle.setVisibility(visibility);
    }

    void setTopTitleVisibility(int visibility) {
        topTitle.setVisibility(visibility);
    }

    void setTopMoreVisibility(int visibility) {
        topMore.setVisibility(visibility);
    }

    void setPosterVisibility(int visibility) {
        posterView.setVisibility(visibility);
    }

    void setPreviewLayoutVisibility(int visibility) {
        previewLayout.setVisibility(visibility);
    }

    void setLand(boolean land) {
        isFullScreen = land;
        fullScreenView.setChecked(land);
    }

    /** Fills the parent in full screen; back in the page, takes the host's size again. */
    void updateLayout() {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params == null) {
            return;
        }
        if (isFullScreen) {
            if (!sizeSaved) {
                embeddedWidth = params.width;
                embeddedHeight = params.height;
                sizeSaved = true;
            }
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        } else if (sizeSaved) {
            params.width = embeddedWidth;
            params.height = embeddedHeight;
            sizeSaved = false;
        }
        setLayoutParams(params);
    }

    /** Controls back to their state before playback: no loading, no controller. */
    void resetControls() {
        loadingView.setVisibility(GONE);
        topControls.setVisibility(VISIBLE);
    }

    /** Drops what the last playback left on screen: error and replay panels. */
    void resetPlayback() {
        errorView.hide();
        errorView.setReplayVisiblity(GONE);
    }

    /** Playback starts: preview, poster and panels make way for the video. */
    void play() {
        previewLayout.setVisibility(GONE);
        posterView.setVisibility(GONE);
        errorView.hide();
        errorView.setReplayVisiblity(GONE);
    }

    /** No network: the error panel with its retry button. */
    void retry() {
        loadingView.setVisibility(GONE);
        errorView.setIsMobile(false);
        errorView.show(getContext().getString(R.string.player_network_error),
                getContext().getString(R.string.player_retry));
    }

    /**
     * Off Wi-Fi: the prompt to play on mobile data, with the data the rest of the video needs
     * when known. switched is true when playback was cut by a switch to mobile data.
     */
    void showError(boolean switched, String dataUsage) {
        loadingView.setVisibility(GONE);
        errorView.setIsMobile(true);
        String message = dataUsage != null
                ? getContext().getString(R.string.player_mobile_data_size, dataUsage)
                : getContext().getString(R.string.player_mobile_data);
        errorView.show(message, getContext().getString(
                switched ? R.string.player_continue : R.string.player_play));
    }

    /** Playback ended: the replay panel with the share buttons. */
    void replay() {
        loadingView.setVisibility(GONE);
        errorView.setReplayVisiblity(VISIBLE);
    }

    void showController() {
        topControls.setVisibility(VISIBLE);
        playerView.showControls();
    }

    void hideController() {
        topControls.setVisibility(GONE);
        playerView.hideControls();
    }

    /** Shows the loading indicator while the attached player buffers and is meant to play. */
    void updateLoading() {
        Player player = playerView.getPlayer();
        boolean buffering = player != null && player.getPlayWhenReady()
                && player.getPlaybackState() == Player.STATE_BUFFERING;
        loadingView.setVisibility(buffering ? VISIBLE : GONE);
    }

    /** The error panel (network error or mobile-data prompt) and the replay panel. */
    static final class ErrorView {
        /** The panel shows the mobile-data prompt, so its button grants mobile playback. */
        public boolean isMobile;
        private final View root;
        private final View errorPanel;
        private final TextView messageView;
        private final TextView actionView;
        private final View replayPanel;

        ErrorView(View root) {
            this.root = root;
            errorPanel = root.findViewById(R.id.exo_error_panel);
            messageView = root.findViewById(R.id.exo_error_message);
            actionView = root.findViewById(R.id.exo_error_continue_retry);
            replayPanel = root.findViewById(R.id.exo_replay_panel);
        }

        public <T extends View> T findViewById(int id) {
            return root.findViewById(id);
        }

        public void setReplayVisiblity(int visibility) {
            replayPanel.setVisibility(visibility);
        }

        public void setIsMobile(boolean isMobile) {
            this.isMobile = isMobile;
        }

        void show(String message, String action) {
            messageView.setText(message);
            actionView.setText(action);
            errorPanel.setVisibility(VISIBLE);
        }

        void hide() {
            errorPanel.setVisibility(GONE);
        }
    }

    /** The preview shown before playback: cover, title, play button and duration. */
    static final class PreviewController {
        private final View previewLayout;

        PreviewController(View previewLayout) {
            this.previewLayout = previewLayout;
        }

        /** Back to the cover with its play button and duration. */
        void reset() {
            previewLayout.findViewById(R.id.exo_preview_image).setVisibility(VISIBLE);
            previewLayout.findViewById(R.id.exo_preview_play).setVisibility(VISIBLE);
            previewLayout.findViewById(R.id.preview_duration).setVisibility(VISIBLE);
        }
    }
}
