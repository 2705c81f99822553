// Stand-in for the video player: plays the chosen item's playUrl in a VideoView and shows its name.
package com.lorvirel.edu.tvplayer;

import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.lorvirel.edu.tvplayer.bean.MediaBean;

import java.util.ArrayList;

public class EduPlayerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ArrayList<MediaBean> playList = getIntent().getParcelableArrayListExtra("playList");
		MediaBean bean = playList.get(getIntent().getIntExtra("playIndex", 0));
		FrameLayout root = new FrameLayout(this);
		root.setBackgroundColor(Color.BLACK);
		VideoView video = new VideoView(this);
		root.addView(video, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
		TextView title = new TextView(this);
		title.setTextColor(Color.WHITE);
		title.setTextSize(24);
		title.setText(bean.name);
		root.addView(title, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT));
		setContentView(root);
		video.setVideoURI(Uri.parse(bean.playUrl));
		video.start();
	}
}
