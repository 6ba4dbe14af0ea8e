/*
 * Shows the signed-in user's nickname and head picture and lets them be changed once the header's
 * right-hand label switches the screen into edit mode. A new picture comes from the camera or
 * gallery through ImageUtils, is cropped, and its local file path is kept. Confirming runs three
 * steps in a fixed order: a QiNiu upload token and domain are fetched, mHandler message 0 uploads
 * the picture if there is one, and message 1 sends the nickname and head to the server. On success
 * the cached user info, InfoConfig and RongIM are all updated and the screen closes.
 */
package com.jalterel.yanguang.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalterel.yanguang.R;
import com.jalterel.yanguang.api.ApiStart;
import com.jalterel.yanguang.api.QiNiuClient;
import com.jalterel.yanguang.api.RestCallback;
import com.jalterel.yanguang.bean.BaseJson;
import com.jalterel.yanguang.bean.JsonQiNiu;
import com.jalterel.yanguang.common.ImageUtils;
import com.jalterel.yanguang.common.InfoConfig;
import com.jalterel.yanguang.common.MoblieUtil;
import com.jalterel.yanguang.live.livechat.RongIM;
import com.facebook.drawee.view.SimpleDraweeView;

public class MemberCenterActivity extends BaseActivity {
	private EditText et_nike;
	private Button btn_next;
	private TextView tv_name,tv_right,tv_tips;
	private LinearLayout ll_name;
	
	private SimpleDraweeView iv_addphoto;
	private boolean havePhoto;
	private Uri headUri;
	/**
	 * Both token and url_host come from the QiNiu token reply and must be set before message 0 is
	 * handled, because the upload uses token and the success callback prefixes url_host.
	 */
	private String url_host;
	/**
	 * Local path of the cropped picture; while it stays empty, message 0 skips the upload and goes
	 * straight to message 1.
	 */
	private String face_path = "";
	/**
	 * Holds either the current full head address or, after an upload, the upload's response, and
	 * is what changeInfo sends as the head.
	 */
	private String face_url = "";
	private String token;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_signup_3);
	}

	@Override
	protected void initHeaderView(View v) {
		TextView tv_title=(TextView) v.findViewById(R.id.tv_title);
		tv_title.setText(R.string.memberCenter);
		tv_right=(TextView) v.findViewById(R.id.tv_right);
		tv_right.setText(R.string.edit);
		// The label's text also serves as the edit-mode flag that onClick reads.
		tv_right.setVisibility(View.VISIBLE);
	}

	@Override
	protected void initView() {
		ll_name=(LinearLayout) findViewById(R.id.ll_name);
		// The screen opens in view mode: name label shown, edit row and confirm button hidden,
		// nickname field disabled.
		ll_name.setVisibility(View.GONE);
		tv_tips=(TextView) findViewById(R.id.tv_tips);
		tv_name=(TextView) findViewById(R.id.tv_name);
		tv_name.setVisibility(View.VISIBLE);
		tv_name.setText(mAppContext.userInfo.getNike());
		TextView tv_nike = (TextView) findViewById(R.id.tv_nike);
		tv_nike.setText(R.string.nikeName);
		btn_next = (Button) findViewById(R.id.btn_next);
		btn_next.setText(R.string.confirmChange);
		btn_next.setVisibility(View.GONE);
		
		et_nike = (EditText) findViewById(R.id.et_nike);
		et_nike.setText(mAppContext.userInfo.getNike());
		et_nike.setEnabled(false);
		iv_addphoto = (SimpleDraweeView) findViewById(R.id.iv_addphoto);
		Uri uri = null;
		// If parsing throws, uri stays null and the view gets a null image.
		try {
			uri = Uri.parse(mAppContext.userInfo.getHead());
		} catch (Exception e) {
			
		}
		iv_addphoto.setImageURI(uri);
		// Seeding with the stored head means an unchanged picture compares equal in the success
		// callback, so the head is not rewritten.
		face_url = mAppContext.userInfo.getHead();
	}

	@Override
	protected void setListener() {
	}

	@Override
	protected void getData() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_next:
				// Both checks run before any network call; either failure shows a toast and stops.
				if (TextUtils.isEmpty(et_nike.getText().toString())) {
					showToast("昵称不能为空");
					return;
				}
				if (!MoblieUtil.isNikeName(et_nike.getText().toString())) {
					showToast("昵称格式不正确");
					return;
				}
				// The callback does not upload itself; it posts message 0 so the upload and submit
				// steps run through mHandler.
				ApiStart.qiniu(new RestCallback<JsonQiNiu>(this) {
					@Override
					public void onSuccessCallback(BaseJson<JsonQiNiu> res, boolean isFromCache) {
						super.onSuccessCallback(res, isFromCache);
						token = res.data.token;
						url_host = res.data.domain;
						Message message = new Message();
						message.what = 0;
						mHandler.sendMessage(message);
					}
				});
				break;
			case R.id.tv_right:
				// The mode is chosen by comparing the label to the edit string; entering edit mode
				// also shows tv_tips, which the photo case uses as its edit flag.
				if(tv_right.getText().toString().equals(getResources().getString(R.string.edit))){
					tv_right.setText(R.string.cancle);
					tv_tips.setVisibility(View.VISIBLE);
					et_nike.setEnabled(true);
					btn_next.setVisibility(View.VISIBLE);
					tv_name.setVisibility(View.GONE);
					ll_name.setVisibility(View.VISIBLE);
					// Puts the cursor after the existing nickname.
					et_nike.setSelection(et_nike.length());
				}else{
					tv_right.setText(R.string.edit);
					tv_tips.setVisibility(View.GONE);
					et_nike.setEnabled(false);
					btn_next.setVisibility(View.GONE);
					ll_name.setVisibility(View.GONE);
					tv_name.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.iv_addphoto:
				// Picking a photo is allowed only while tv_tips is visible, that is, in edit mode.
				if(tv_tips.getVisibility()==View.VISIBLE)
					ImageUtils.showImagePickDialog(this);
				break;
			case R.id.iv_left:
				finish();
				break;
		}

	}
	
	/**
	 * Two-step chain: message 0 uploads or skips, then posts message 1, which submits. The
	 * no-argument Handler is bound to the looper of the thread that creates the activity.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0: {
					// With a cropped picture the upload reply replaces face_url; without one
					// face_url keeps the stored head address and message 1 is sent at once.
					if (!face_path.equals("")) {
						QiNiuClient.upload(MemberCenterActivity.this, token, face_path, new QiNiuClient.QiNiuListener<String>() {
							@Override
							public void onResponse(String response) {
								face_url = response;
								Message message = new Message();
								message.what = 1;
								mHandler.sendMessage(message);
							}
						});
					} else {
						Message message = new Message();
						message.what = 1;
						mHandler.sendMessage(message);
					}
				}
				break;
				case 1: {
					ApiStart.changeInfo(mAppContext.userInfo.getUuid(), et_nike.getText().toString(), face_url, new RestCallback(MemberCenterActivity.this) {
						@SuppressWarnings("unchecked")
						@Override
						public void onSuccessCallback(Object res, boolean isFromCache) {
							super.onSuccessCallback(res, isFromCache);
							mAppContext.userInfo.setNike(et_nike.getText().toString());
							// Only a new upload changes the head: if the reply key is K and the
							// domain D, the stored head becomes D followed by K; an unchanged
							// face_url equals the stored head and is skipped.
							if(face_url!=null && !face_url.equals(mAppContext.userInfo.getHead())){
								mAppContext.userInfo.setHead(url_host+face_url);
							}
							InfoConfig.setData(mAppContext, "nike", et_nike.getText().toString());
							// A null face_url sends a null picture to RongIM; otherwise the head
							// just stored is passed.
							if(face_url==null){
								RongIM.getInstance().setNewUserInfo(mAppContext.userInfo.getUuid(), et_nike.getText().toString(), null);
							}else{
								RongIM.getInstance().setNewUserInfo(mAppContext.userInfo.getUuid(), et_nike.getText().toString(), mAppContext.userInfo.getHead());
							}
							showToast(R.string.succeed_revise);
							finish();
						}
					});
				}
				break;
			}
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled camera, gallery or crop returns here and leaves face_path as it was.
		if (resultCode == RESULT_CANCELED)
			return;
		switch (requestCode) {
			case ImageUtils.REQUEST_CODE_CAMERA:
				if (resultCode != RESULT_CANCELED)
					if (ImageUtils.getCurrentUri() != null){
						// The camera result is ImageUtils' current uri, cropped to 200 by 200.
						ImageUtils.cropImageUri(this, ImageUtils.getCurrentUri(), 200, 200);
					}
				break;
			case ImageUtils.REQUEST_CODE_GALLERY:
				if (resultCode != RESULT_CANCELED) {
					Uri uri = data.getData();
					if (uri != null) {
						// The gallery image is copied first so the crop reads ImageUtils' current
						// uri, the same source the camera path uses.
						ImageUtils.copyImageUri(this, uri);
						ImageUtils.cropImageUri(this, ImageUtils.getCurrentUri(), 200, 200);
					}
				}
				break;
			case ImageUtils.REQUEST_CODE_CROP:
				if (resultCode != RESULT_CANCELED) {
					Uri uri = ImageUtils.getCurrentUri();
					if (uri != null) {
						iv_addphoto.setImageURI(uri);
						// Setting face_path here is what makes the next confirm upload a picture.
						face_path = getRealFilePath(uri);
					}
				}
				break;
		}
	}
	
	/**
	 * Turns a uri into a file path: a missing or file scheme uses the uri path, a content uri
	 * reads the MediaStore DATA column from the first row, and any other scheme, an empty cursor
	 * or a missing column gives null.
	 */
	public String getRealFilePath( final Uri uri ) {
	    if ( null == uri ) return null;
	    final String scheme = uri.getScheme();
	    String data = null;
	    if ( scheme == null ) data = uri.getPath();
	    else if ( ContentResolver.SCHEME_FILE.equals( scheme )) {
	        data = uri.getPath();
	    } else if ( ContentResolver.SCHEME_CONTENT.equals( scheme ) ) {
	    	final String[]  projection = { MediaStore.Images.ImageColumns.DATA };
	        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
	        if ( null != cursor ) {
	            if ( cursor.moveToFirst() ) {
	                int index = cursor.getColumnIndex( MediaStore.Images.ImageColumns.DATA );
	                if ( index > -1 ) {
	                    data = cursor.getString( index );
	                }
	            }
	            // The cursor is closed whether or not a row was read.
	            cursor.close();
	        }
	    }
	    return data;
	}
	
}
