/*
 * Plays videos from parallel name and URL lists handed in through intent extras, starting at a
 * given index. onCreate wires the three buttons and the surface callback, then starts playback.
 * Every change of video goes through playVideoWithIndex, which discards the old MediaPlayer and
 * prepares a new one asynchronously. The surface and the player can appear in either order, so the
 * holder is kept in a field and attached by whichever comes second; onDestroy releases the player.
 */
package com.mimevex.hi.magneto.view;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.mimevex.hi.magneto.R;
import com.mimevex.xftool_hi.util.zhyutils.XFLog;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Plays one video of the list the file lists hand over, shows its name on the return button, and
 * steps to the previous and next video of the list.
 */
public class XFNormalVideoBrowserActivity extends Activity implements OnClickListener, SurfaceHolder.Callback {
	private static final String TAG = "XFNormalVideoBrowserActivity";
	public final static String VIDEO_NAMES = "video_names";
	public final static String VIDEO_URLS = "video_urls";
	public final static String CURRENT_VIDEO_INDEX = "current_video_index";

	private Button bt_show_return;
	private ArrayList<String> videoNames;
	private ArrayList<String> videoUrls;
	/**
	 * Index into both videoNames and videoUrls; previous and next only move it within 0..size-1.
	 */
	int currentIndex = 0;
	private MediaPlayer mediaPlayer;
	/**
	 * Null until surfaceCreated and again after surfaceDestroyed; the player only gets a display
	 * while it is set.
	 */
	private SurfaceHolder surfaceHolder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_normal_video_browser);

		Bundle savedData = getIntent().getExtras();
		videoNames = savedData.getStringArrayList(VIDEO_NAMES);
		videoUrls = savedData.getStringArrayList(VIDEO_URLS);
		currentIndex = savedData.getInt(CURRENT_VIDEO_INDEX, 0);

		bt_show_return = (Button) findViewById(R.id.bt_show_return);
		bt_show_return.setOnClickListener(this);
		findViewById(R.id.photos_browser_bottom_previous).setOnClickListener(this);
		findViewById(R.id.photos_browser_bottom_next).setOnClickListener(this);
		((SurfaceView) findViewById(R.id.video_browser_surface)).getHolder().addCallback(this);

		playVideoWithIndex(currentIndex);
	}

	/**
	 * Shows the name of the video at index and starts playing it once the player is prepared.
	 */
	private void playVideoWithIndex(int index) {
		currentIndex = index;
		bt_show_return.setText(videoNames.get(index));
		// Releasing first keeps a single player alive, e.g. next at index 2 frees video 2's player
		// before video 3's is built.
		releasePlayer();
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mp.start();
			}
		});
		try {
			mediaPlayer.setDataSource(this, Uri.parse(videoUrls.get(index)));
			if (surfaceHolder != null) {
				mediaPlayer.setDisplay(surfaceHolder);
			}
			// Returns at once; playback starts in the onPrepared listener above, so loading the
			// URL does not block this thread.
			mediaPlayer.prepareAsync();
		} catch (IOException e) {
			XFLog.debug_print(XFLog.LV_ERROR, TAG, "cannot play " + videoUrls.get(index) + ": " + e);
		}
	}

	private void releasePlayer() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.bt_show_return:
			finish();
			break;
		case R.id.photos_browser_bottom_previous:
			if (currentIndex > 0) {
				playVideoWithIndex(currentIndex - 1);
			}
			break;
		case R.id.photos_browser_bottom_next:
			// With 4 videos, next works from index 0 to 2 and does nothing at 3, the last index.
			if (currentIndex < videoUrls.size() - 1) {
				playVideoWithIndex(currentIndex + 1);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Covers a player created in onCreate before the surface existed.
		surfaceHolder = holder;
		if (mediaPlayer != null) {
			mediaPlayer.setDisplay(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		surfaceHolder = null;
	}

	@Override
	protected void onDestroy() {
		releasePlayer();
		super.onDestroy();
	}
}
