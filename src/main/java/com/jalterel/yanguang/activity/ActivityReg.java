/*
 * Collects a nickname and an optional avatar to finish registering the phone number passed in the
 * "num" extra, then signs the user in and opens the home screen. A tap on the next button
 * validates the nickname and requests an upload token. A Handler then runs two steps in order:
 * message 0 uploads the cropped avatar if one was chosen, and message 1 calls the registration API
 * with whatever face_url holds. The avatar comes from onActivityResult, which chains camera or
 * gallery results into a 200x200 crop and stores the cropped file's path in face_path.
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
import android.widget.TextView;

import com.jalterel.yanguang.R;
import com.jalterel.yanguang.api.ApiStart;
import com.jalterel.yanguang.api.QiNiuClient;
import com.jalterel.yanguang.api.RestCallback;
import com.jalterel.yanguang.bean.BaseJson;
import com.jalterel.yanguang.bean.JsonQiNiu;
import com.jalterel.yanguang.bean.JsonReg;
import com.jalterel.yanguang.common.ImageUtils;
import com.jalterel.yanguang.common.MoblieUtil;
import com.facebook.drawee.view.SimpleDraweeView;

public class ActivityReg extends BaseActivity {
	private EditText et_nike;
	private SimpleDraweeView iv_addphoto;
	private Button btn_next;
	// 上传
	private String token;
	private String url_host;
	private String mobile;
	/**
	 * Both stay empty unless the user picks an avatar; an empty face_path makes step 0 skip the
	 * upload and register with an empty face_url.
	 */
	private String face_url = "";
	private String face_path = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_signup_3);
    }



	@Override
   	protected void initHeaderView(View view) {
   	    TextView title_center=(TextView) view.findViewById(R.id.tv_title);
		title_center.setText("填写个人资料");
		view.findViewById(R.id.iv_left).setVisibility(View.GONE);
   	}



	@Override
    protected void initView() {
		mobile=getIntent().getStringExtra("num");
		
		TextView tv_nike=(TextView) findViewById(R.id.tv_nike);
		tv_nike.setText(R.string.nikeName);
        
		btn_next=(Button) findViewById(R.id.btn_next);
		btn_next.setText("进入演光");
		
        et_nike=(EditText) findViewById(R.id.et_nike);
		iv_addphoto=(SimpleDraweeView) findViewById(R.id.iv_addphoto);
	}

	@Override
    protected void setListener() {
    }

	@Override
    protected void getData() {
    }

	
	/**
	 * Created with the activity, so its messages are handled on the activity's thread and the
	 * upload and registration steps run one after another in message order.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if(!face_path.equals("")){
					// The upload callback stores the returned address and only then posts message
					// 1, so registration waits for the avatar url.
					QiNiuClient.upload(ActivityReg.this, token, face_path, new QiNiuClient.QiNiuListener<String>(){
						@Override
						public void onResponse(String response) {
							face_url = response;
							Message _msg = new Message();
							_msg.what = 1;
							mHandler.sendMessage(_msg);
						}
					});
				}else{
					Message _msg = new Message();
					_msg.what = 1;
					mHandler.sendMessage(_msg);
				}
				break;

			case 1:		
				ApiStart.mobileReg(mobile, face_url, et_nike.getText().toString(), new RestCallback<JsonReg>(ActivityReg.this) {
					@Override
					public void onSuccessCallback(JsonReg response,
							boolean isFromCache) {
						super.onSuccessCallback(response, isFromCache);
						
						// On success the server's values replace the shared userInfo, the push
						// alias is set to the returned uuid and the user is marked online; the
						// home screen then opens and this screen finishes so it is not left
						// underneath.
						mAppContext.mPushAgent.setAlias(response.uuid, "uuid");//设置别名
						mAppContext.userInfo.setMobile(response.mobile);
						mAppContext.userInfo.setEmail(response.email);
						mAppContext.userInfo.setHead(response.face_url);
						mAppContext.userInfo.setUuid(response.uuid);
						mAppContext.userInfo.setNike(response.nick_name);
						mAppContext.userInfo.setYanyuan(response.fiment_amount);
						mAppContext.userInfo.setImToken(response.im_token);
						mAppContext.userInfo.setWeiboid(response.weibo_id);
						mAppContext.userInfo.setWechatid(response.weixin_id);
						mAppContext.userInfo.setOnline(true);
						mAppContext.userInfo.setDontUpdate(mAppContext.userInfo.isDontUpdate());//自动检查更新
						
						openActivity(HomeActivity.class);
						finish();
					}
				});
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_next:
			// An empty nickname is rejected first, then MoblieUtil.isNikeName checks the format;
			// only a name that passes both requests the upload token.
			if(TextUtils.isEmpty(et_nike.getText().toString())){
				showToast("昵称不能为空");
			}else{
				if(MoblieUtil.isNikeName(et_nike.getText().toString())){
					ApiStart.qiniu(new RestCallback<JsonQiNiu>(this) {

						@Override
						public void onSuccessCallback(
								BaseJson<JsonQiNiu> response,
								boolean isFromCache) {
							super.onSuccessCallback(response, isFromCache);
							// The token is kept for the upload in message 0, which this callback
							// posts once the token is stored.
							token = response.data.token;
							url_host = response.data.domain;
							Message msg = new Message();
							msg.what = 0;
							mHandler.sendMessage(msg);
						}
					});
				}else{
					showToast("昵称格式不正确");
				}
			}			
			break;

		case R.id.iv_addphoto:
			ImageUtils.showImagePickDialog(this);
			break;

		case R.id.iv_left:
			finish();
			break;
		}
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			case ImageUtils.REQUEST_CODE_CAMERA:// 相机
				if (resultCode != RESULT_CANCELED) {
					if (ImageUtils.getCurrentUri() != null) {
						// A camera shot goes straight to a 200x200 crop of the current uri, if one
						// is set.
						ImageUtils.cropImageUri(this, ImageUtils.getCurrentUri(), 200, 200);
					}
				}
				break;

			// 选择相册返回后
			case ImageUtils.REQUEST_CODE_GALLERY:
				if (resultCode != RESULT_CANCELED) {
					Uri imageUri = data.getData();
					if (imageUri != null) {
						// A gallery pick is first copied through ImageUtils, and the crop then
						// works on ImageUtils' current uri rather than on the picked one.
						ImageUtils.copyImageUri(this, imageUri);
						ImageUtils.cropImageUri(this, ImageUtils.getCurrentUri(), 200, 200);
					}
				}
				break;

			// 裁剪返回后
			case ImageUtils.REQUEST_CODE_CROP:
				if (resultCode != RESULT_CANCELED) {
					Uri imageUri = ImageUtils.getCurrentUri();
					if (imageUri != null) {
						// The cropped image is shown in the avatar view and its file path kept for
						// the upload step.
						iv_addphoto.setImageURI(imageUri);
						face_path = getRealFilePath(imageUri);
					}
				}
				break;
			}
		}
	}

	/**
	 * A uri with no scheme or a file scheme yields its own path, and a content uri is looked up
	 * through the DATA column of the first row; a null uri, any other scheme, an empty cursor or a
	 * missing column give null.
	 */
	public String getRealFilePath(Uri uri) {
		if (null == uri) {
			return null;
		}
		String scheme = uri.getScheme();
		String data = null;
		if (scheme == null) {
			data = uri.getPath();
		} else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
			data = uri.getPath();
		} else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
			Cursor cursor = getContentResolver().query(uri, new String[] { MediaStore.Images.ImageColumns.DATA }, null, null, null);
			if (null != cursor) {
				if (cursor.moveToFirst()) {
					int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
					if (index > -1) {
						data = cursor.getString(index);
					}
				}
				cursor.close();
			}
		}
		return data;
	}


}
