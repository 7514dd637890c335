package com.news.player.controller;

import android.app.Activity;
import android.content.res.Configuration;
import android.net.Uri;

import com.news.player.widget.BaseVideoView;

/**
 * Process-wide holder of the current player and its source URI.
 */
public class VideoPlayerManager {
	private final static String TAG = "a";

	private static VideoPlayerManager instance;

	BaseVideoView videoView;

	public Uri uri;

	public PlaybackControl player;

	private VideoPlayerManager() {
	}

	public static VideoPlayerManager getInstance() {
		if (null == instance) {
			instance = new VideoPlayerManager();
		}
		return instance;
	}

	/**
	 * True when there is no player or the player leaves the back press to the caller; false when
	 * the player took it to leave full screen (in landscape).
	 */
	public final boolean handleBackPressed() {
		return player == null || player.handleBackPressed();
	}

	public final void onConfigurationChanged(Configuration configuration) {
		// Landscape puts the video in full screen and portrait takes it out.
		if (player != null) player.setFullScreen(configuration.orientation == Configuration.ORIENTATION_LANDSCAPE);
	}

	public final String getDataSource() {
		if (player != null) return player.getCachedFilePath();
		return null;
	}

	public final void pause() {
		if (player != null) player.toString();
		if (player != null) player.pause();
	}

	public final void resume() {
		if (player != null) player.toString();
		if (player != null) player.onResume();
	}

	public final void seekTo(long msec, int windowIndex) {
		// Does nothing unless both player and videoView are set.
		if (player == null || videoView == null) return;
		// The source is reset to uri before the position is saved.
		player.setSource(uri);
		player.savePlaybackState(msec, windowIndex);
	}

	public static final class Builder {
		public PlaybackController player;

		/**
		 * The PlaybackController is created at once, and setUri forwards to it.
		 */
		public Builder(final Activity activity, final BaseVideoView videoView) {
			player = new PlaybackController(activity, videoView);
		}

		public final Builder setUri(final Uri uri) {
			player.setSource(uri);
			return this;
		}
	}
}
