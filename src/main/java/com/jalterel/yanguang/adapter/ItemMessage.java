/*
 * Renders a list of note entries as rows of six kinds (text with audio, text with video, link,
 * text with image, plain text, countdown/time) and wires each row's taps. getItemViewType turns a
 * numeric string field of each note into a layout index, and getView uses that index both to
 * inflate a fresh row and to fill it. The same method wires three kinds of tap: audio rows go
 * through the shared AudioPlayer, video rows go through a network check and then the proxy cache
 * server into the full-screen player, and the favorite label's FollowOnClick calls the follow or
 * unfollow API. Notes in noteList are the shared state: follow callbacks write userAttention and
 * vote_count back into them, so later binds show the updated values.
 */
package com.jalterel.yanguang.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.danikula.videocache.HttpProxyCacheServer;
import com.jalterel.yanguang.R;
import com.jalterel.yanguang.activity.BaseActivity;
import com.jalterel.yanguang.api.ApiStart;
import com.jalterel.yanguang.api.RestCallback;
import com.jalterel.yanguang.app.AppContext;
import com.jalterel.yanguang.bean.JsonShowNews;
import com.jalterel.yanguang.common.AudioPlayer;
import com.jalterel.yanguang.common.DensityUtils;
import com.jalterel.yanguang.dialog.CustomProgressDialog;
import com.jalterel.yanguang.player.PlayerFullScreenActivity;
import com.jalterel.yanguang.player.VideoPlayerStandard;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class ItemMessage extends BaseAdapter {

    private Context mContext;
    private List<JsonShowNews.NoteList> noteList;
    private CustomProgressDialog progressDialog;
    private AudioPlayer audioPlayer = null;
    /**
     * When 0, the row type is read from match_type_ui and the favorite label is hidden on every
     * row type except link; any other value reads res_type and keeps the label.
     */
    private int contextType;
    /**
     * Passed unchanged to the follow and unfollow API calls as the show identifier.
     */
    private String show_id;
    /**
     * Reassigned from getProxy() on each video play; it is only read right after being set.
     */
    private HttpProxyCacheServer httpProxyCacheServer;

    /**
     * Each constant equals the note's numeric type string minus one, as computed in
     * getItemViewType, and doubles as the view type reported to the list.
     */
    private static final int LayoutTypeTextAudio = 0;//文字音频
    private static final int LayoutTypeTextVideo = 1;//文字视频
    private static final int LayoutTypeLink = 2;//文字链接
    private static final int LayoutTypeTextImg = 3;//文字图片
    private static final int LayoutTypeText = 4;//文字
    private static final int LayoutTypeTime = 5;//时间
    /**
     * Must stay above the largest index the type fields can produce, because the list sizes its
     * recycling pools from getViewTypeCount.
     */
    private static final int LayoutCount = 6;

    public ItemMessage(Context context, int contextType,
                       List<JsonShowNews.NoteList> noteList, String show_id) {
        this.mContext = context;
        this.noteList = noteList;
        this.contextType = contextType;
        this.show_id = show_id;
    }

    @Override
    public int getCount() {
        return noteList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position rather than the note, so callers of getItem get an Integer, not a
        // NoteList.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Maps the one-based string type onto the zero-based constants: a res_type of "3" gives 3
        // - 1 = 2, which is LayoutTypeLink. A non-numeric string throws NumberFormatException, and
        // a value outside "1".."6" yields an index the switch in getView does not handle.
        if (contextType == 0) {
            return Integer.parseInt(noteList.get(position).match_type_ui) - 1;
        }
        return Integer.parseInt(noteList.get(position).res_type) - 1;
    }

    @Override
    public int getViewTypeCount() {
        return LayoutCount;
    }

    @SuppressLint("NewApi") @Override
    public View getView( final int position, View convertView, ViewGroup parent) {
        // Inflates only when there is no recycled row; a recycled convertView already has the
        // right layout because the list only hands back views of the same view type.
        if (convertView == null) {
            switch (getItemViewType(position)) {
                case LayoutTypeTextAudio://文字音频
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.item_news_text_audio, parent, false);
                    break;
                case LayoutTypeTextVideo://文字视频
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.item_news_text_video, parent, false);
                    break;
                case LayoutTypeLink://文字链接
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.item_news_link, parent, false);
                    break;
                case LayoutTypeTextImg://文字图片
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.item_news_text_img, parent, false);
                    break;
                case LayoutTypeText://文字
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.item_news_text, parent, false);
                    break;
                case LayoutTypeTime:
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.item_time, parent, false);
                    break;
            }
        }

        // Both heart drawables need explicit bounds (14 by 12 dp) because setCompoundDrawables
        // draws nothing for a drawable without bounds. They, and the typeface, are rebuilt on
        // every bind.
        Drawable hui = mContext.getResources().getDrawable(R.mipmap.hui);
        hui.setBounds(0, 0, DensityUtils.dp2px(mContext, 14), DensityUtils.dp2px(mContext, 12));
        Drawable hong = mContext.getResources().getDrawable(R.mipmap.ic_favorite_pressed);
        hong.setBounds(0, 0, DensityUtils.dp2px(mContext, 14), DensityUtils.dp2px(mContext, 12));
        Typeface typeFace = Typeface.createFromAsset(mContext.getAssets(), "fonts/DINCond-Bold.otf");

        // Views are fetched by id through ViewHolder.get on whatever layout was inflated; ids
        // missing from a given layout, such as iv_audio in a plain text row, are only used in the
        // cases whose layout has them.
        TextView tv_fvorite = ViewHolder.get(convertView, R.id.tv_fvorite);

        TextView tv_content = ViewHolder.get(convertView, R.id.tv_content);
        TextView tv_time = ViewHolder.get(convertView, R.id.tv_time);
        TextView tv_audio = ViewHolder.get(convertView, R.id.tv_audio);

        //格式化倒计时
        TextView tv_countdown = ViewHolder.get(convertView, R.id.tv_countdown);
        TextView tv_name = ViewHolder.get(convertView, R.id.tv_name);

        RelativeLayout rl = ViewHolder.get(convertView, R.id.rl);
        ImageView iv_audio = ViewHolder.get(convertView, R.id.iv_audio);
        SimpleDraweeView iv = ViewHolder.get(convertView, R.id.iv);

        // The follow listener is attached before the switch on every row type, with the current
        // position, so a recycled label always acts on the note it now shows.
        tv_fvorite.setOnClickListener(new FollowOnClick(position,tv_fvorite));
        switch (getItemViewType(position)) {
            case LayoutTypeTextAudio://文字音频
                if (contextType == 0) {
                    tv_fvorite.setVisibility(View.GONE);
                }
                tv_content.setText(noteList.get(position).content);
                if (noteList.get(position).userAttention == 0) {
                    tv_fvorite.setCompoundDrawables(hui, null, null, null);
                } else {
                    tv_fvorite.setCompoundDrawables(hong, null, null, null);
                }
                tv_fvorite.setText(noteList.get(position).vote_count);
                tv_time.setText(noteList.get(position).display_time);
                // Formats the preview duration by swapping the dot for an apostrophe and appending
                // a double quote, e.g. "12.5" becomes 12'5".
                tv_audio.setText(noteList.get(position).preview.replace(".", "'") + "\"");

                // The field is replaced on each audio row bind and read only when a tap happens,
                // so the dialog handed to init is the one from the most recent audio bind.
                progressDialog = CustomProgressDialog.createDialog(mContext);
                final ImageView audioIcon = iv_audio;
                final TextView audioText = tv_audio;
                rl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        audioPlayer = AudioPlayer.getInstance(true);
                        //之前有播放录音,先把上一个释放掉
                        if (audioPlayer != null && audioPlayer.position != position) {
                            //点击事件
                            AppContext.appContext.trackEvent("项目详情",
                                    "播放音频",noteList.get(position).id,1L);

                            audioPlayer.release();
                            audioPlayer = AudioPlayer.getInstance(false);
                            audioPlayer.init(noteList.get(position).res_url, audioIcon, audioText, progressDialog, position);
                        } else {
                            // Same row (or no player): the static isPlay flag flips on each tap.
                            // When it is true the existing player resumes, or a new one is
                            // initialised if none exists, and the flag is cleared. When it is
                            // false the player is released and the flag is set again.
                            if (AudioPlayer.isPlay) {
                                //之前有播放,继续
                                if (audioPlayer != null) {
                                    audioPlayer.play();
                                } else {
                                    //之前没有播放
                                    audioPlayer = AudioPlayer.getInstance(false);
                                    audioPlayer.init(noteList.get(position).res_url, audioIcon, audioText, progressDialog, position);
                                }
                                AudioPlayer.isPlay = false;
                            } else {
                                audioPlayer.release();
                                AudioPlayer.isPlay = true;
                            }
                        }
                    }
                });
                break;
            case LayoutTypeTextVideo://文字视频
                if (contextType == 0) {
                    tv_fvorite.setVisibility(View.GONE);
                }
                tv_content.setText(noteList.get(position).content);
                if (noteList.get(position).userAttention == 0) {
                    tv_fvorite.setCompoundDrawables(hui, null, null, null);
                } else {
                    tv_fvorite.setCompoundDrawables(hong, null, null, null);
                }
                tv_fvorite.setText(noteList.get(position).vote_count);
                tv_time.setText(noteList.get(position).display_time);
                // ratio is parsed as a float width-to-height ratio; a non-numeric value throws
                // NumberFormatException. The preview URL is shown as the cover image.
                iv.setAspectRatio(Float.parseFloat(noteList.get(position).ratio));
                Uri uri = Uri.parse(noteList.get(position).preview);
                iv.setImageURI(uri);
                rl.setOnClickListener(new View.OnClickListener() {
                    @SuppressLint("SetTextI18n") @Override
                    public void onClick(View v) {
                        ConnectivityManager connectMgr = (ConnectivityManager) mContext.
                                getSystemService(Context.CONNECTIVITY_SERVICE);
                        // Three paths: Wi-Fi plays at once, another active network asks first, and
                        // no active network info (null) plays at once with no prompt.
                        NetworkInfo mNetworkInfo = connectMgr.getActiveNetworkInfo();
                        if (mNetworkInfo != null) {
                            if (mNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                                // Each play path needs a non-empty res_url. It logs the tap,
                                // rewrites the URL through the proxy cache server and opens the
                                // full-screen player with VideoPlayerStandard and an empty extra
                                // string.
                                if (noteList != null && !TextUtils.isEmpty(noteList.get(position).res_url)) {
                                    //点击事件
                                    AppContext.appContext.trackEvent("项目详情",
                                            "播放视频",noteList.get(position).id,1L);
                                    httpProxyCacheServer = getProxy();
                                    String proxyUrl = httpProxyCacheServer.getProxyUrl(noteList.get(position).res_url);
                                    PlayerFullScreenActivity.toActivity(mContext, proxyUrl,
                                            VideoPlayerStandard.class, "");
                                }
                            } else {
                                final AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
                                // setContentView is called after show() so the custom
                                // dialog_choose layout replaces the content AlertDialog installs
                                // when it is shown; getWindow() is read after show() as well.
                                alertDialog.show();
                                Window window = alertDialog.getWindow();
                                window.setContentView(R.layout.dialog_choose);
                                TextView textView = (TextView) window.findViewById(R.id.tv_content);
                                textView.setText("该视频较大，建议 WiFi 下观看，是否继续播放？");

                                TextView tv_left = (TextView) window.findViewById(R.id.tv_left);
                                tv_left.setText(R.string.cancle);
                                TextView tv_right = (TextView) window.findViewById(R.id.tv_right);
                                tv_right.setText(R.string.confirm);

                                tv_left.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Cancel only closes the dialog; nothing is played.
                                        alertDialog.dismiss();
                                    }
                                });
                                tv_right.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Confirm closes the dialog first and then follows the
                                        // same play steps as the Wi-Fi path.
                                        alertDialog.dismiss();
                                        if (noteList != null && !TextUtils.isEmpty(noteList.get(position).res_url)) {
                                            //点击事件
                                            AppContext.appContext.trackEvent("项目详情",
                                                    "播放视频",noteList.get(position).id,1L);

                                            httpProxyCacheServer = getProxy();
                                            String proxyUrl = httpProxyCacheServer.getProxyUrl(noteList.get(position).res_url);
                                            PlayerFullScreenActivity.toActivity(mContext, proxyUrl,
                                                    VideoPlayerStandard.class, "");
                                        }
                                    }
                                });
                            }
                        } else {
                            if (noteList != null && !TextUtils.isEmpty(noteList.get(position).res_url)) {
                                //点击事件
                                AppContext.appContext.trackEvent("项目详情",
                                        "播放视频",noteList.get(position).id,1L);

                                httpProxyCacheServer = getProxy();
                                String proxyUrl = httpProxyCacheServer.getProxyUrl(noteList.get(position).res_url);
                                PlayerFullScreenActivity.toActivity(mContext, proxyUrl,
                                        VideoPlayerStandard.class, "");
                            }
                        }
                    }
                });
                break;
            case LayoutTypeLink://文字链接
                // Link rows only set the text; their favorite label is neither hidden nor filled.
                tv_content.setText(noteList.get(position).content);
                break;
            case LayoutTypeTextImg://文字图片
                if (contextType == 0) {
                    tv_fvorite.setVisibility(View.GONE);
                }
                tv_content.setText(noteList.get(position).content);
                if (noteList.get(position).userAttention == 0) {
                    tv_fvorite.setCompoundDrawables(hui, null, null, null);
                } else {
                    tv_fvorite.setCompoundDrawables(hong, null, null, null);
                }
                tv_fvorite.setText(noteList.get(position).vote_count);
                tv_time.setText(noteList.get(position).display_time);
                iv.setAspectRatio(Float.parseFloat(noteList.get(position).ratio));
                Uri uri1 = Uri.parse(noteList.get(position).res_url);
                // A controller is used instead of setImageURI so animated images such as GIFs
                // start playing as soon as they load.
                DraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setUri(uri1)
                        .setAutoPlayAnimations(true)
                        .build();
                iv.setController(controller);
                break;
            case LayoutTypeText://文字
                if (contextType == 0) {
                    tv_fvorite.setVisibility(View.GONE);
                }
                tv_content.setText(noteList.get(position).content);
                if (noteList.get(position).userAttention == 0) {
                    tv_fvorite.setCompoundDrawables(hui, null, null, null);
                } else {
                    tv_fvorite.setCompoundDrawables(hong, null, null, null);
                }
                tv_fvorite.setText(noteList.get(position).vote_count);
                tv_time.setText(noteList.get(position).display_time);
                break;

            case LayoutTypeTime://时间
                if (contextType == 0) {
                    tv_fvorite.setVisibility(View.GONE);
                }
                // Splits content into its last 8 characters (the countdown) and everything before
                // the character in front of them. For "Opening 10:30:00" (length 16) time is
                // substring(8, 16) = "10:30:00" and the name is substring(0, 7) = "Opening".
                // Content shorter than 9 characters throws StringIndexOutOfBoundsException.
                String time = noteList.get(position).content.substring(noteList.get(position).content.length() - 8,
                        noteList.get(position).content.length());
                String content = noteList.get(position).content.substring(0,
                        noteList.get(position).content.length() - 9);
                tv_countdown.setText(time);
                tv_name.setText(content);
                // The countdown is drawn in the bundled DIN condensed bold font loaded from the
                // assets.
                tv_countdown.setTypeface(typeFace);
                if (noteList.get(position).userAttention == 0) {
                    tv_fvorite.setCompoundDrawables(hui, null, null, null);
                } else {
                    tv_fvorite.setCompoundDrawables(hong, null, null, null);
                }
                tv_fvorite.setText(noteList.get(position).vote_count);
                tv_time.setText(noteList.get(position).display_time);
                break;
        }
        return convertView;
    }


    /**
     * 返回代理对象,初始化代理
     */
    private HttpProxyCacheServer getProxy() {
        // Hands the application context rather than the row's context to AppContext.getProxy.
        return AppContext.getProxy(mContext.getApplicationContext());
    }


    /**
     * Toggles the follow state of one note. It keeps the label view and position from bind time so
     * the success callback can update both the label and the model entry.
     */
    class FollowOnClick implements View.OnClickListener {
        TextView tv;
        int position;

        public FollowOnClick(int position,TextView tv) {
            this.tv = tv;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // The drawables are rebuilt here because the callbacks run later and need bounded
            // drawables of their own.
            final Drawable hui = mContext.getResources().getDrawable(R.mipmap.hui);
            hui.setBounds(0, 0, DensityUtils.dp2px(mContext, 14), DensityUtils.dp2px(mContext, 12));
            final Drawable hong = mContext.getResources().getDrawable(R.mipmap.ic_favorite_pressed);
            hong.setBounds(0, 0, DensityUtils.dp2px(mContext, 14), DensityUtils.dp2px(mContext, 12));
            // Assumes mContext is a BaseActivity with a logged-in user, since the UUID is read
            // through a cast; any other context throws ClassCastException. The label changes only
            // in onSuccessCallback, so a failed request leaves the icon and count as they were.
            if (noteList.get(position).userAttention == 1){
                //已关注
                ApiStart.unfollowNews("2",noteList.get(position).id,show_id,
                        ((BaseActivity) mContext).mAppContext.userInfo.getUuid(),new RestCallback(mContext) {
                            @Override
                            public void onSuccessCallback(Object response, boolean isFromCache) {
                                super.onSuccessCallback(response, isFromCache);
                                // After unfollowing, the note is marked 0 and the grey heart is
                                // set. The count is taken from the label text minus one ("13"
                                // becomes "12") and saved back to vote_count, so a rebind shows
                                // the same number. The label must hold a plain integer or parseInt
                                // throws.
                                noteList.get(position).userAttention = 0;
                                tv.setCompoundDrawables(hui, null, null, null);
                                //点赞--1
                                tv.setText(String.valueOf(Integer.parseInt(tv.getText().toString()) - 1));
                                noteList.get(position).vote_count = tv.getText().toString();
                            }
                        });
            }else {
                ApiStart.followNews("2",noteList.get(position).id,show_id,
                        ((BaseActivity) mContext).mAppContext.userInfo.getUuid(),new RestCallback(mContext) {
                    @Override
                    public void onSuccessCallback(Object response, boolean isFromCache) {
                        super.onSuccessCallback(response, isFromCache);
                        // Mirror of the unfollow branch: marks the note 1, sets the red heart, and
                        // adds one to the displayed count ("12" becomes "13") before storing it in
                        // vote_count.
                        noteList.get(position).userAttention = 1;
                        tv.setCompoundDrawables(hong, null, null, null);
                        //点赞++1
                        tv.setText(String.valueOf(Integer.parseInt(tv.getText().toString()) + 1));
                        noteList.get(position).vote_count = tv.getText().toString();
                    }
                });
            }
        }
    }
}
