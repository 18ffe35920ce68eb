/*
 * Shared base for chat message rows. onFinishInflate looks up the portrait, name, status and
 * header views common to the row layouts. bindData fills the portrait and name from the message's
 * user and sets the loading or failed indicator from the message type. Subclasses call super in
 * both methods and may then apply the status again with their own type mapping through the
 * overridable show methods.
 */
package com.landevan.duihuaedit.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bmy.bmynovel.R;
import com.paiba.app000005.common.utils.ImageLoader;
import com.paiba.app000005.common.widget.roundedimageview.CircleImageView;
import com.landevan.duihuaedit.novel.bean.ChatMessage;

public abstract class BaseMsgRenderView extends RelativeLayout{
	
	protected ImageView messageFailed;
	protected ProgressBar loadingProgressBar;
	protected TextView nameText;
	protected CircleImageView portrait;
	protected boolean isMine;
	protected TextView timeSplitText;
	protected ImageView questionImage;
	protected TextView companyText;
	protected ImageView titleImage;
	protected ImageView editImage;
	
	public boolean showTimeSplit;
	protected long lastCreateTime;
	protected ChatMessage message;
	private View.OnClickListener portraitClickListener = null;
	
	protected ViewGroup parentView;
	private static final long REFRESH_INTERVAL = 60;
	
	public void setOnUserPortraitClickListener(
			View.OnClickListener portraitClickListener) {
		this.portraitClickListener = portraitClickListener;
	}

	protected BaseMsgRenderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onFinishInflate() {
		// Any id absent from a given layout leaves its field null, so a subclass layout must
		// contain the views that the base methods touch.
		super.onFinishInflate();
		portrait = (CircleImageView) findViewById(R.id.user_portrait);
		messageFailed = (ImageView) findViewById(R.id.message_state_failed);
		loadingProgressBar = (ProgressBar) findViewById(R.id.progressBar1);
		nameText = (TextView) findViewById(R.id.message_name);
		titleImage = (ImageView) findViewById(R.id.message_title);
		timeSplitText = (TextView) findViewById(R.id.tv_meeting_msg_time_split);
		questionImage = (ImageView) findViewById(R.id.iv_msg_question);
		companyText = (TextView) findViewById(R.id.message_company);
		editImage = (ImageView) findViewById(R.id.iv_edit);
	}
	
	/**
	 * The show methods toggle only the failed icon and the progress bar. showSuccess and
	 * hideStatus both hide the two views, so they look the same.
	 */
	public void showLoading(ChatMessage msg) {
		messageFailed.setVisibility(View.GONE);
		loadingProgressBar.setVisibility(View.VISIBLE);
	}
	
	public void showFailed(ChatMessage msg) {
		messageFailed.setVisibility(View.VISIBLE);
		loadingProgressBar.setVisibility(View.GONE);
	}
	
	public void showSuccess(ChatMessage msg) {
		messageFailed.setVisibility(View.GONE);
		loadingProgressBar.setVisibility(View.GONE);
	}
	
	public void hideStatus(ChatMessage msg) {
		messageFailed.setVisibility(View.GONE);
		loadingProgressBar.setVisibility(View.GONE);
	}
	
	public void setLastCreateTime(long lastCreateTime){
		this.lastCreateTime = lastCreateTime;
	}

	public void bindData(final ChatMessage message, Context context){
		// message is stored before the null checks. A row bound to a message without a bean or
		// user keeps the new reference but shows its previous portrait, name and status.
		this.message = message;
		if(message==null || message.bean==null || message.bean.user==null){
			return;
		}
		
		String url = message.bean.user.avatarUrl;
		int type = this.message.type;
			
		ImageLoader.display(portrait, url, R.drawable.default_user_head_view);
		nameText.setText(message.bean.user.name);
		nameText.setVisibility(View.VISIBLE);
		
		// Type maps to status: 1 loading, 2 and 5 failed, 3 success, and anything else hides both
		// indicators. For example, type 5 shows the failed icon and hides the progress bar.
		switch (type) {
		case 1:
			showLoading(this.message);
			break;
		case 2:
		case 5:
			showFailed(this.message);
			break;
		case 3:
			showSuccess(this.message);
			break;
		default:
			hideStatus(this.message);
			break;
		}
	}

	public ImageView getPortrait() {
		return portrait;
	}

	public ImageView getMessageFailed() {
		return messageFailed;
	}

	public ProgressBar getLoadingProgressBar() {
		return loadingProgressBar;
	}

	public TextView getName() {
		return nameText;
	}
}
