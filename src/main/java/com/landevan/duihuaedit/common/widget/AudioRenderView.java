/*
 * Renders one audio chat message row: createView inflates the layout for mine or other and records
 * the side and parent, onFinishInflate looks up the bubble, animation, duration and unread views,
 * and bindData fills them from a ChatMessage. Tapping the bubble goes through the shared
 * AudioPlayer singleton, which holds one playing path and one stop listener, so tapping the
 * playing clip stops it and tapping another clip switches playback. The speaker animation is the
 * bubble's AnimationDrawable background. It starts once playback begins and goes back to its first
 * frame when the player reports a stop, or when a row is bound again to a message that is not
 * playing.
 */
package com.landevan.duihuaedit.common.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bmy.bmynovel.R;
import com.landevan.duihuaedit.common.utils.AudioFileManager;
import com.landevan.duihuaedit.common.utils.DensityUtils;
import com.landevan.duihuaedit.common.utils.DurationWidthUtils;
import com.landevan.duihuaedit.novel.audio.AudioPlayer;
import com.landevan.duihuaedit.novel.bean.ChatMessage;

import java.io.File;

public class AudioRenderView extends BaseMsgRenderView {
	
	private TextView durationText;
	
	private View audioAnimView;
	private View unreadNotify;
	private View messageLayout;
	

	
	private ButtonImageListener buttonImageListener;
	
	

	public void setBtnImageListener(ButtonImageListener listener) {
		buttonImageListener = listener;
	}
	
	
	
	public AudioRenderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * isMine picks between the two row layouts. Inflating with attachToRoot false leaves adding
	 * the view to the caller, while parent still supplies the layout params.
	 */
	public static AudioRenderView createView(Context context, ViewGroup parent, boolean isMine) {
		int resId = isMine ? R.layout.im_mine_audio_message_item : R.layout.im_other_audio_message_item;
		AudioRenderView view = (AudioRenderView) LayoutInflater.from(context).inflate(resId, parent, false);
		view.setMine(isMine);
		view.setParentView(parent);
		return view;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		messageLayout = findViewById(R.id.message_layout);
		
		audioAnimView = findViewById(R.id.audio_antt_view);
		durationText = (TextView) findViewById(R.id.audio_duration);
		unreadNotify = findViewById(R.id.audio_unread_notify);
	}

	

	
	@Override
	public void bindData(final ChatMessage msg, final Context context) {
		super.bindData(msg, context);
		// Resolved once per bind and captured by the click listener below. A null path is handled
		// both at click time and by skipping the whole display block further down.
		final String localPath = AudioFileManager.getInstance().getLocalPath(msg.bean.audioUrl);
		final int type = msg.type;
		messageLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Checked at click time, not bind time, because the file may be removed after
				// binding. A message with no audio url has no local path at all.
				if (localPath == null || !new File(localPath).exists()) {
					Toast.makeText(context, context.getResources().getString(R.string.notfound_audio_file), Toast.LENGTH_LONG).show();
					return;
				}
				String path = AudioPlayer.getInstance().getPlayingPath();
				// A playing path alone is not enough. The clip must still be playing for the tap
				// to count as a stop; otherwise the tap goes on to play this message.
				if (path != null && AudioPlayer.getInstance().isPlaying()) {
					//当前有声音在播放
					AudioPlayer.getInstance().stop();
					if (path.equals(localPath)) {
						//点的是正在播放的声音，停止即可
						return;
					}
				}
				
				// Each tap registers the player's single stop listener again, replacing the one
				// from any other row, so only the row tapped last resets its animation on stop.
				// The stop() call above runs before this replacement.
				final AnimationDrawable background = (AnimationDrawable) audioAnimView.getBackground();
				AudioPlayer.getInstance().setPlayStopListener(new AudioPlayer.PlayStopListener() {
					
					@Override
					public void onStop() {
						if (background != null && background.isRunning()) {
							background.stop();
							background.selectDrawable(0);
						}						
					}
				});
				// Playback starts after a 200 ms pause on a background thread. The animation is
				// started on the UI thread.
				new Thread() {
					public void run() {
						try {
							Thread.sleep(200);
							AudioPlayer.getInstance().play(localPath);
							new Handler(Looper.getMainLooper()).post(new Runnable() {
								public void run() {
									background.start();
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
						}
						
					}
				}.start();
			}
		});

		
		
		// With no local path, the row keeps the background, status and width it had from its
		// previous bind.
		if (localPath != null) {
			//声音地址已经存在
			int resId = isMine ? R.drawable.tt_voice_play_mine : R.drawable.tt_voice_play_other;
			audioAnimView.setBackgroundResource(resId);
			AnimationDrawable background = (AnimationDrawable) audioAnimView.getBackground();

			
			// Restores the animation state when a row is bound again. A row whose file is the
			// player's current path animates, and any other row is reset to frame 0, so a reused
			// row does not keep another message's animation.
			if (AudioPlayer.getInstance().getPlayingPath() != null && AudioPlayer.getInstance().getPlayingPath().equals(localPath)) {
				//声音正在播放
				background.start();
			} else {
				//声音没有在播放
				if (background.isRunning()) {
					background.stop();
					background.selectDrawable(0);
				}
			}
			// Replaces the status set by super.bindData with this subclass's own mapping: 4
			// loading, 5 failed, 6 and 7 success. Any other value leaves the base result in place.
			switch (type) {
			case 4:
				showLoading(msg);
				break;
			case 5:
				showFailed(msg);
				break;
			case 6:
			case 7:
				showSuccess(msg);
				break;
				
			default:
				break;
			}
			
			int duration = msg.bean.duration;
			// For example, a duration of 12 shows as 12 followed by a double quote mark.
			durationText.setText(String.valueOf(duration) + "\"");
			
			int durationWidth = DurationWidthUtils.getWidth(duration, context);
			// Bubble width comes from the duration, but it is never less than 45 dp.
			if (durationWidth < DensityUtils.dip2px(context, 45.0f)) {
				durationWidth = DensityUtils.dip2px(context, 45.0f);
			}
			// The params class differs by side, matching the container that holds message_layout
			// in each of the two layouts.
			if (isMine) {
				RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(durationWidth, LayoutParams.WRAP_CONTENT);
				messageLayout.setLayoutParams(param);
			} else {
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(durationWidth, LayoutParams.WRAP_CONTENT);
				messageLayout.setLayoutParams(param);
			}
			
		}
	}
	

	
	
	/**
	 * Precondition: bindData must already have installed the animation background, which it only
	 * does for a non-null local path.
	 */
	public void startPlayAnimation() {
		AnimationDrawable background = (AnimationDrawable) audioAnimView.getBackground();

		background.start();
	}
	
	public void stopPlayAnimation() {
		AnimationDrawable background = (AnimationDrawable) audioAnimView.getBackground();
		if (background.isRunning()) {
			background.stop();
			background.selectDrawable(0);
		}
	}
	
	/**
	 * Only other people's messages show the unread dot.
	 */
	private void updateUnreadNotify() {
		if (isMine) {
			unreadNotify.setVisibility(View.GONE);
		} else {
			unreadNotify.setVisibility(View.VISIBLE);
		}
	}
	
	private void hideUnreadNotify() {
		unreadNotify.setVisibility(View.GONE);
	}
	

	public static interface ButtonImageListener {
		public void onImageStart();
		public void onImageStop();
	}

	public View getMessageLayout() {
		return messageLayout;
	}



	public void setMine(boolean isMine) {
		this.isMine = isMine;
	}



	public void setParentView(ViewGroup parentView) {
		this.parentView = parentView;
	}



	public ImageView getEditImg() {
		return editImage;
	}

	
}
