/*
 * Hosts a music tab and an MV tab in one frame and switches between them from two header labels.
 * The tabs live in the fragments array, are reused from the fragment manager after a recreation,
 * and selectTab adds any not yet added under its index tag, then shows the chosen one and hides
 * the other. A player binder arrives as an intent extra, and downloads are stopped when the screen
 * is destroyed.
 */
package com.jalterel.yanguang.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalterel.yanguang.R;
import com.jalterel.yanguang.download.DownloadManager;
import com.jalterel.yanguang.download.DownloadService;
import com.jalterel.yanguang.fragment.MVFragment;
import com.jalterel.yanguang.fragment.MusicFragment;
import com.jalterel.yanguang.service.PlayerMusicService;

public class MusicActivity extends BaseActivity{
	/** DownloadManager */
	private DownloadManager downloadManager;
	public PlayerMusicService.MsgBinder msgBinder;
	private TextView tv_music,tv_mv;
	/**
	 * Index 0 holds the music tab and index 1 the MV tab; the index is also the tag used to find
	 * them again.
	 */
	private Fragment[] fragments;
	
	public MusicActivity() {
		fragments=new Fragment[2];
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_music);
	}
	@Override
	protected void initHeaderView(View v) {
		TextView tv_title=(TextView) v.findViewById(R.id.tv_title);
		tv_title.setText(R.string.slidemenu_music);
		ImageView iv_left=(ImageView) v.findViewById(R.id.iv_left);
		iv_left.setImageResource(R.mipmap.ic_close);
	}

	@Override
	protected void initView() {
		tv_music=(TextView) findViewById(R.id.tv_music);
		tv_mv=(TextView) findViewById(R.id.tv_mv);
		tv_music.setEnabled(false);
		tv_mv.setEnabled(true);
        downloadManager = DownloadService.getDownloadManager(this);
        // After a recreation the fragment manager has brought back the tabs it held; those are
        // used instead of new ones, found by the tag selectTab adds them with.
        fragments[0]=getSupportFragmentManager().findFragmentByTag("0");
        fragments[1]=getSupportFragmentManager().findFragmentByTag("1");
        if (fragments[0]==null) fragments[0]=new MusicFragment();
        if (fragments[1]==null) fragments[1]=new MVFragment();
		selectTab(0);
		// The binder is read from the serializable extra named msgBinder; it is null when the
		// extra is absent.
		msgBinder=(PlayerMusicService.MsgBinder) getIntent().getSerializableExtra("msgBinder");
	}
	@Override
	protected void setListener() {
		tv_mv.setOnClickListener(this);
		tv_music.setOnClickListener(this);
	}
	@Override
	protected void getData() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_music:
				// A disabled label marks the selected tab, so the active one cannot be clicked
				// again; the text colors are swapped to match.
				tv_music.setEnabled(false);
				tv_mv.setEnabled(true);
				tv_music.setTextColor(Color.parseColor("#FFFFFF")); 
				tv_mv.setTextColor(Color.parseColor("#225383")); 
				selectTab(0);
				break;
			case R.id.tv_mv:
				tv_music.setEnabled(true);
				tv_mv.setEnabled(false);
				tv_music.setTextColor(Color.parseColor("#225383")); 
				tv_mv.setTextColor(Color.parseColor("#FFFFFF")); 
				selectTab(1);
				break;
			case R.id.iv_left:
				finish();
				break;
		}
	}
	
	
	/**
	 * Builds a single transaction: each fragment not yet added goes into the frame under its index
	 * as tag, the one at postion is shown and every other one hidden.
	 */
	private void selectTab(int postion) {
	    FragmentManager fragmentManager = this.getSupportFragmentManager();
	    FragmentTransaction ft = fragmentManager.beginTransaction();
	    for (int i=0; i<fragments.length; i++) {
	      Fragment fragment = fragments[i];
	      if (fragment == null) {
	        if (i == 0) {
	          fragment = new MusicFragment();
	        } else if (i ==1) {
	          fragment = new MVFragment();
	        } 
	      }
	      if (!fragment.isAdded()) {
	        ft.add(R.id.frame, fragment, String.valueOf(i));
	      }
	      if (i == postion) {
	        ft.show(fragment);
	      } else {
	        ft.hide(fragment);
	      }
	    }
	    // The transaction is committed once, so the add, show and hide steps take effect together.
	    ft.commit();
	  }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Every running download task is stopped when the screen is destroyed.
		if (downloadManager != null) {
            downloadManager.stopAllTask();
        }
	}


}
