/*
 * Plays gift notices one at a time in a single slot of a GiftContainerLayout: each slides in,
 * counts up digit by digit, then fades out. A Handler message loop drives the flow. GET_QUEUE
 * polls every 100 ms while nothing is found, SHOW_FLAG starts a gift or merges it into the shown
 * one, UPDATE_FLAG advances the count one step per animation, and REMOVE_FLAG plays the exit and
 * resumes polling. A Timer task checks every 10 ms whether the count view's timestamp tag is
 * LIFE_TIME old and, if so, posts REMOVE_FLAG. State is shared through the slot's
 * "uuid:giftId:count" tag, the count view's last-update time tag, and isSend, which selects
 * myqueue over queue; startPoller starts both loops and cancelPoller stops them.
 */
package com.jalterel.yanguang.live.gift;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jalterel.yanguang.R;
import com.jalterel.yanguang.live.LiveInfoManager;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingQueue;

public class GiftQueue {

	private static final String TAG = GiftQueue.class.getSimpleName();
	
	/**
	 * Delay between empty GET_QUEUE polls; it is also the length of a sender's count flip and of
	 * the y re-snap after a rotation.
	 */
	private static final long GET_INTERVAL_TIME = 100L;
	/**
	 * Idle time, measured from the count view's timestamp tag, after which the timer task asks for
	 * removal.
	 */
	private static final long LIFE_TIME = 2000L;
	/**
	 * Message codes for handler; each case posts the next code, so one gift moves GET_QUEUE,
	 * SHOW_FLAG, UPDATE_FLAG and then REMOVE_FLAG.
	 */
	private static final int GET_QUEUE = 0;
	private static final int SHOW_FLAG = 1;
	private static final int UPDATE_FLAG = 2;
	private static final int REMOVE_FLAG = 3;  
	private static final long INTO_ANIM_TIME = 500L;
	private static final long OUT_ANIM_TIME = 500L;
	private static final long UPDATE_ANIM_TIME = 200L;
	
	/**
	 * Orientation captured at SHOW_FLAG; getResource uses it to pick the large digit set, and
	 * UPDATE_FLAG compares it with the container to detect a rotation.
	 */
	private boolean isLand = false;
	private GiftContainerLayout layoutgiftContainer;
	private Context mContext;
	private Timer timer;
	private LinkedBlockingQueue<GiftNotice> queue;
	/**
	 * Read instead of queue while isSend is true; entries in queue wait untouched meanwhile.
	 */
	private LinkedBlockingQueue<GiftNotice> myqueue;
	private RelativeLayout mRelativeLayout;
	private AnimatorSet intoAnimationSet;
	private AnimatorSet updateAnimationSet;
	private AnimatorSet outAnimationSet;
	/**
	 * Slot index passed to every container getter, so each GiftQueue owns one slot.
	 */
	private int position;
	private boolean isSend;
	
	public GiftQueue(Context context, GiftContainerLayout layoutgiftContainer, int position) {
		this.layoutgiftContainer = layoutgiftContainer;
		this.mContext = context;
		this.position = position;
		if(layoutgiftContainer != null){
			// With a null container mRelativeLayout stays null, and SHOW_FLAG and the timer task
			// then skip this slot.
			this.mRelativeLayout = layoutgiftContainer.getGiftLayout(position);
		}
		this.queue = new LinkedBlockingQueue<GiftNotice>();
		this.myqueue = new LinkedBlockingQueue<GiftNotice>();
	}
	
	/**
	 * LinkedBlockingQueue.add throws NullPointerException for a null notice, which propagates; an
	 * IllegalStateException instead drops every pending notice, the new one included.
	 */
	public void addToQueue(GiftNotice mGiftNotice) {
		try {
			queue.add(mGiftNotice);
		} catch (IllegalStateException e) {
			if (queue != null) {
				queue.clear();
			}
		}
	}
	
	/**
	 * The first call switches polling to myqueue. It ends running animations, drops every pending
	 * handler message and stale myqueue entries, then starts a fresh poll loop. Later calls only
	 * enqueue until REMOVE_FLAG finds myqueue empty.
	 */
	public void initToQueue(GiftNotice mGiftNotice) {
		try {
			if (isSend){
				myqueue.add(mGiftNotice);
				return;
			} else {
				isSend = true;
				// Running animations are ended without their listeners, so their end callbacks
				// post no update or poll beside the fresh loop below.
				for (AnimatorSet set : new AnimatorSet[]{intoAnimationSet, updateAnimationSet, outAnimationSet}) {
					if (set != null) {
						set.removeAllListeners();
						set.end();
					}
				}
				// Only this call stops an old GET_QUEUE chain; without it two poll loops would run
				// on the same slot.
				handler.removeCallbacksAndMessages(null);
				if (!myqueue.isEmpty()){
					myqueue.clear();
				}
				myqueue.add(mGiftNotice);
				// The first poll fires 100 ms later and reads myqueue because isSend is already
				// set.
				sendGetMessage();
			}
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * Never blocks: poll returns null on an empty queue, which makes GET_QUEUE reschedule itself.
	 */
	public GiftNotice getFromQueue() {
		if (isSend){
			return myqueue.poll();
		} else {
			return queue.poll();
		}
		
	}

	/**
	 * Leaves myqueue untouched, so priority notices survive.
	 */
	public void clearQueue(){
		queue.clear();
	}
	
	/**
	 * Starts the 10 ms expiry check and the handler poll loop unless they already run. Each start
	 * schedules a new TimerTask that runs task, as a TimerTask can be scheduled only once.
	 */
	public void startPoller() { 
		if (timer == null) {
			timer = new Timer();	
			timer.schedule(new TimerTask() {
				public void run() {
					task.run();
				}
			}, 0, 10);
			// Runs only when the timer was null, so repeated calls start no second loop.
			sendGetMessage();
		}
	}
	
	/**
	 * Queued notices are kept; since timer is reset to null, startPoller can restart both loops
	 * later.
	 */
	public void cancelPoller(){
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
	}

	// Removes the shown gift once its count view has not been updated for LIFE_TIME
	private TimerTask task = new TimerTask() {
		public void run() {
			try {
				if (mRelativeLayout != null) {
					int childCount = mRelativeLayout.getChildCount();
					if (childCount > 0) {
						// Child 0 is the gift image (see SHOW_FLAG) and child 1 the count layout
						// that carries the timestamp tag.
						RelativeLayout countLayout = (RelativeLayout) mRelativeLayout.getChildAt(1);
						Object tag = countLayout.getTag();
						// A null tag means no gift is shown, because SHOW_FLAG sets it and
						// REMOVE_FLAG clears it.
						if (tag != null) {
							long nowtime = System.currentTimeMillis();
							try {
								long uptime = (long) tag;
								// Example: the last show or update tagged 1000 ms and now is 3000
								// ms; 3000 - 1000 = 2000 ≥ LIFE_TIME, so removal is posted. Each
								// UPDATE_FLAG refreshes the tag, so a gift still counting up
								// stays.
								if (nowtime - uptime >= LIFE_TIME) {
									Message msg = new Message();
									msg.what = REMOVE_FLAG;
									handler.sendMessage(msg);
								}
							} catch (Exception e) {
								Message msg = new Message();
								msg.what = REMOVE_FLAG;
								handler.sendMessage(msg);
							}

						}
					}

				}
			} catch (Exception e) {
			}

		}
	};

	/**
	 * Polling continues only because GET_QUEUE reschedules on an empty queue and animation end
	 * callbacks call this again.
	 */
	public void sendGetMessage() {
		handler.sendEmptyMessageDelayed(GET_QUEUE, GET_INTERVAL_TIME);
	}
	
	/**
	 * The no-argument Handler binds to the Looper of the thread that creates this GiftQueue, so
	 * every view change below runs there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case GET_QUEUE:					
					GiftNotice mGiftNotice = getFromQueue();				
					if (mGiftNotice == null) {
						sendGetMessage();
					} else {
						Message show_msg = new Message();
						show_msg.obj = mGiftNotice;
						show_msg.what = SHOW_FLAG;
						handler.sendMessage(show_msg);
					}
					break;

				case SHOW_FLAG:
					if (mRelativeLayout != null) {
						isLand = layoutgiftContainer.isLand;
						// Layout tag has the form "uuid:giftId:count"
						Object object = mRelativeLayout.getTag();
						final SimpleDraweeView imageView_gift = (SimpleDraweeView) mRelativeLayout.getChildAt(0);
						final GiftNotice showNotice = (GiftNotice) msg.obj;
						layoutgiftContainer.setUserName(position, showNotice.getUsername());
						
						if (object != null) {
							String tag = (String) object;
							// The trailing ":" added in the check below keeps gift id 7 from
							// matching a tag for gift 70.
							String uuidandgiftid = (showNotice.getUuid() + ":" + showNotice.getGift_id());
							// Only sender notices merge. Example: tag "u1:7:3" and a sender notice
							// u1, gift 7, count 2 give lastc 3 and a total of 5; the count resumes
							// at 3 and UPDATE_FLAG shows 4 and 5 with no new entry animation.
							if (tag.startsWith(uuidandgiftid + ":") && showNotice instanceof SenderGiftNotice) {
								String[] split = tag.split(":");
								String count = split[2];
								int lastc = Integer.parseInt(count);
								// A total above MAX_HIT_NUM falls through to a fresh show that
								// starts again from 1.
								if (showNotice.getGift_count() + lastc <= LiveInfoManager.MAX_HIT_NUM){
									showNotice.setCurrentAnimPosition(lastc);
									showNotice.setGift_count(showNotice.getGift_count() + lastc);
									mRelativeLayout.setTag(showNotice.getUuid() + ":" + showNotice.getGift_id() + ":" + showNotice.getGift_count());
									
									Message msg2 = new Message();
									msg2.obj = showNotice;
									msg2.what = UPDATE_FLAG;
									handler.sendMessage(msg2);
									// Leaves the switch, skipping the entry animation for a merged
									// gift.
									break;
								}
								
							}
						} 
						final int count = showNotice.getGift_count();
						
						mRelativeLayout.setTag(showNotice.getUuid() + ":" + showNotice.getGift_id() + ":" + count);
							
						// The entry shows "x1", so counting starts from position 1.
						showNotice.setCurrentAnimPosition(1);
						RelativeLayout relativeCount_show = layoutgiftContainer.getRelativeCount(position);
						// Starts the LIFE_TIME clock read by the timer task.
						relativeCount_show.setTag(System.currentTimeMillis());
						ImageView imageCount_x_show = layoutgiftContainer.getImageCount_x(position);
						ImageView imageCount_1_show = layoutgiftContainer.getImageCount_1(position);
						ImageView imageCount_2_show = layoutgiftContainer.getImageCount_2(position);
						// Count 1 hides every digit, and a larger count preloads the "x1" images
						// that UPDATE_FLAG makes visible.
						if (count >1) {

							imageCount_x_show.setImageResource(getResource(-2));
							imageCount_1_show.setImageResource(getResource(1));
							imageCount_2_show.setVisibility(View.GONE);
						
						} else {
							imageCount_x_show.setImageResource(getResource(-2));
							imageCount_1_show.setImageResource(getResource(1));
							imageCount_x_show.setVisibility(View.GONE);
							imageCount_1_show.setVisibility(View.GONE);
							imageCount_2_show.setVisibility(View.GONE);
							
						}
						Gift gift = LiveInfoManager.getInstance().getGiftByType(showNotice.getType());
						final String g_iamge_url = gift.getGift_image();
						// An empty URL keeps whatever image the view already had.
						if (!TextUtils.isEmpty(g_iamge_url)) {
							Uri uri = Uri.parse(g_iamge_url);
						  	DraweeController controller = Fresco.newDraweeControllerBuilder()
							        .setUri(uri)
							        .setAutoPlayAnimations(true)
							        .build();
							imageView_gift.setController(controller);
						}

						intoAnimationSet = new AnimatorSet();
						// Slides from the player's bottom edge to a center at four fifths of its
						// height; with height 1000 and layout height 100 it moves from 1000 to
						// 750.
						ObjectAnimator objectAnimator_y = ObjectAnimator.ofFloat(mRelativeLayout, "y", LiveInfoManager.getInstance().getPlayerHeight(), (LiveInfoManager.getInstance().getPlayerHeight() * 4 / 5 - mRelativeLayout.getHeight() / 2)).setDuration(INTO_ANIM_TIME);
						ObjectAnimator objectAnimator_alpha_into = ObjectAnimator.ofFloat(mRelativeLayout, "alpha", 0.0f, 1.0f).setDuration(INTO_ANIM_TIME);
						intoAnimationSet.play(objectAnimator_y).with(objectAnimator_alpha_into);	
						intoAnimationSet.addListener(new Animator.AnimatorListener() {

							@Override
							public void onAnimationStart(Animator arg0) {
								
							}

							@Override
							public void onAnimationRepeat(Animator arg0) {
								
							}

							@Override
							public void onAnimationEnd(Animator arg0) {
								// Receiver steps wait UPDATE_ANIM_TIME, and sender steps post at
								// once.
								if (count >1) {
									Message updateMsg = new Message();
									updateMsg.obj = showNotice;
									updateMsg.what = UPDATE_FLAG;
									if (showNotice instanceof ReceiverGiftNotice) {
										handler.sendMessageDelayed(updateMsg, UPDATE_ANIM_TIME);
									} else {
										handler.sendMessage(updateMsg);
									}
									
								} else {
									// A single sender gift resumes polling while still shown, so a
									// repeat can merge; a receiver gift waits for REMOVE_FLAG.
									if (showNotice instanceof SenderGiftNotice) {
										sendGetMessage();
									}
								}
								
							}

							@Override
							public void onAnimationCancel(Animator arg0) {
								
							}
							
						});
						intoAnimationSet.start();
							
					}
					break;

				case UPDATE_FLAG:
					final GiftNotice updatNotice = (GiftNotice) msg.obj;
					final int finalcount = updatNotice.getGift_count();
					// Each message advances one step; the result is checked against the final
					// count when the animation ends.
					updatNotice.setCurrentAnimPosition(updatNotice.getCurrentAnimPosition() + 1);
					RelativeLayout relativeCount_update = layoutgiftContainer.getRelativeCount(position);
					// Refreshes the idle timestamp so a counting gift is not removed.
					relativeCount_update.setTag(System.currentTimeMillis());
					
					updateAnimationSet = new AnimatorSet();
					long anim_time = 0;
					if (updatNotice instanceof SenderGiftNotice) {
						anim_time = GET_INTERVAL_TIME;
					} else {
						anim_time = UPDATE_ANIM_TIME;
					}
					final ImageView imageCount_x = layoutgiftContainer.getImageCount_x(position);
					final ImageView imageCount_1 = layoutgiftContainer.getImageCount_1(position);
					final ImageView imageCount_2 = layoutgiftContainer.getImageCount_2(position);
					final int num = updatNotice.getCurrentAnimPosition();
					// One digit: only the units image flips around X; the constant 1.0 alpha
					// animator adds no visible change.
					if (num < 10) {	
						imageCount_x.setVisibility(View.VISIBLE);
						imageCount_1.setVisibility(View.VISIBLE);
						imageCount_2.setVisibility(View.GONE);
						ObjectAnimator objectAnimator_1_update = ObjectAnimator.ofFloat(imageCount_1, "alpha",1.0f, 1.0f).setDuration(anim_time);
						ObjectAnimator objectAnimator_1_update_rotation = ObjectAnimator.ofFloat(imageCount_1, "rotationX", 0, 360).setDuration(anim_time);

						// After a rotation since the show, the slot re-snaps to the new entry
						// position in GET_INTERVAL_TIME, and isLand is updated so getResource
						// picks the matching digit set.
						if (isLand != layoutgiftContainer.isLand){
							ObjectAnimator objectAnimator_y = ObjectAnimator.ofFloat(mRelativeLayout, "y", 
									LiveInfoManager.getInstance().getPlayerHeight(), (LiveInfoManager.getInstance().getPlayerHeight()*4/5 - mRelativeLayout.getHeight()/2)).setDuration(GET_INTERVAL_TIME);
							isLand = layoutgiftContainer.isLand;
							updateAnimationSet.play(objectAnimator_1_update).with(objectAnimator_1_update_rotation).with(objectAnimator_y);
						} else {
							updateAnimationSet.play(objectAnimator_1_update).with(objectAnimator_1_update_rotation);
						}
						
						
					} else {

						// Two digits are read; for 23 they are '2' and '3'.
						String sNum = String.valueOf(num);
						char charAt_1 = sNum.charAt(0);	
						char charAt_2 = sNum.charAt(1);
						ObjectAnimator objectAnimator_2_update;
						ObjectAnimator objectAnimator_2_update_rotation;
						
						// For a round number such as 20 the view first shows 19, and then the
						// whole number view flips; 10 shows 0 and 9. Other numbers flip only the
						// units image.
						if (String.valueOf(charAt_2).equals("0")) {
							// Show the previous number first, then flip the whole count view
							imageCount_1.setImageResource(getResource(Integer.parseInt(String.valueOf(charAt_1)) - 1));
							imageCount_2.setImageResource(getResource(9));
							
							objectAnimator_2_update = ObjectAnimator.ofFloat(layoutgiftContainer.getRelativeGiftNum(position), "alpha", 1.0f, 1.0f).setDuration(anim_time);	
							objectAnimator_2_update_rotation = ObjectAnimator.ofFloat(layoutgiftContainer.getRelativeGiftNum(position), "rotationX", 0, 360).setDuration(anim_time);
							
						} else {
							objectAnimator_2_update = ObjectAnimator.ofFloat(imageCount_2, "alpha", 1.0f, 1.0f).setDuration(anim_time);	
							objectAnimator_2_update_rotation = ObjectAnimator.ofFloat(imageCount_2, "rotationX", 0, 360).setDuration(anim_time);
						}
						imageCount_x.setVisibility(View.VISIBLE);
						imageCount_1.setVisibility(View.VISIBLE);
						imageCount_2.setVisibility(View.VISIBLE);

						if (isLand != layoutgiftContainer.isLand){
							ObjectAnimator objectAnimator_y = ObjectAnimator.ofFloat(mRelativeLayout, "y", 
									LiveInfoManager.getInstance().getPlayerHeight(), (LiveInfoManager.getInstance().getPlayerHeight()*4/5 - mRelativeLayout.getHeight()/2)).setDuration(GET_INTERVAL_TIME);
							isLand = layoutgiftContainer.isLand;
							updateAnimationSet.play(objectAnimator_2_update).with(objectAnimator_2_update_rotation).with(objectAnimator_y);
						} else {
							updateAnimationSet.play(objectAnimator_2_update).with(objectAnimator_2_update_rotation);
						}
						
					}
					updateAnimationSet.addListener(new Animator.AnimatorListener() {							
						@Override
						public void onAnimationStart(Animator arg0) {
							
						}
						
						@Override
						public void onAnimationRepeat(Animator arg0) {
							
						}
						
						@Override
						public void onAnimationEnd(Animator arg0) {
							// The new digits are written only after the flip, so the change shows
							// at its end.
							if (num < 10){
								imageCount_x.setImageResource(getResource(-2));
								imageCount_1.setImageResource(getResource(num));
							} else {
								String sNum = String.valueOf(num);
								char charAt_1 = sNum.charAt(0);	
								char charAt_2 = sNum.charAt(1);
								imageCount_x.setImageResource(getResource(-2));
								imageCount_1.setImageResource(getResource(Integer.parseInt(String.valueOf(charAt_1))));
								imageCount_2.setImageResource(getResource(Integer.parseInt(String.valueOf(charAt_2))));
							}
							
							// At MAX_HIT_NUM no message is posted, and polling resumes only after
							// REMOVE_FLAG.
							if (updatNotice.getCurrentAnimPosition() < LiveInfoManager.MAX_HIT_NUM){
								// Example: final count 5 and position 3 post another step; at 5
								// the chain stops.
								if (finalcount > updatNotice.getCurrentAnimPosition()) {
									Message updateMsg = new Message();
									updateMsg.obj = updatNotice;
									updateMsg.what = UPDATE_FLAG;
									if (updatNotice instanceof ReceiverGiftNotice) {
										handler.sendMessageDelayed(updateMsg, UPDATE_ANIM_TIME);
									} else {
										handler.sendMessage(updateMsg);
									}
									
									
								} else {
									if (updatNotice instanceof SenderGiftNotice) {
										sendGetMessage();
									}
								}
							}
						}
						
						@Override
						public void onAnimationCancel(Animator arg0) {
							
						}
					});
					updateAnimationSet.start();
									
					break;

				case REMOVE_FLAG:
					RelativeLayout relativeCount = layoutgiftContainer.getRelativeCount(position);
					// Clearing both tags stops further removal posts from the timer task and
					// prevents the next SHOW_FLAG from merging into this gift.
					if (relativeCount != null) {
						relativeCount.setTag(null);
					}
					mRelativeLayout.setTag(null);
					
					outAnimationSet = new AnimatorSet();
					// Rises by half the layout height while fading; with player height 1000 and
					// layout 100 it moves from 750 to 700.
					ObjectAnimator objectAnimator_y_out = ObjectAnimator.ofFloat(mRelativeLayout, "y", (LiveInfoManager.getInstance().getPlayerHeight()*4/5 - mRelativeLayout.getHeight()/2), 
							(LiveInfoManager.getInstance().getPlayerHeight()*4/5 - mRelativeLayout.getHeight())).setDuration(OUT_ANIM_TIME);
					ObjectAnimator objectAnimator_alpha_out = ObjectAnimator.ofFloat(mRelativeLayout, "alpha", 1.0f, 0.0f).setDuration(OUT_ANIM_TIME);
					outAnimationSet.play(objectAnimator_y_out).with(objectAnimator_alpha_out);	
					outAnimationSet.addListener(new Animator.AnimatorListener() {							
						@Override
						public void onAnimationStart(Animator arg0) {
							
						}
						
						@Override
						public void onAnimationRepeat(Animator arg0) {
							
						}
						
						@Override
						public void onAnimationEnd(Animator arg0) {
							// An empty myqueue ends priority mode, dropping pending messages so
							// that polling returns to queue.
							if (myqueue.isEmpty()) {
								handler.removeCallbacksAndMessages(null);
								isSend = false;
							}
							sendGetMessage();
						}
						
						@Override
						public void onAnimationCancel(Animator arg0) {
							
						}
					});
					outAnimationSet.start();
				
								
					break;

				}
			} catch (Exception e) {
				if (handler != null) {
					handler.removeCallbacksAndMessages(null);
					isSend = false;
					sendGetMessage();
				}
				
			}

		}
	};
	
	/**
	 * -2 maps to the "x" image and 0 to 8 to their digits; any other value, such as 9 or -1, gives
	 * the 9 image. isLand selects the large set.
	 */
	public int getResource(int num) {
		int id;
		if (isLand) {
			id = num == -2 ? R.mipmap.gift_count_num_large_x :
				num == 0 ? R.mipmap.gift_count_num_large_0 : 
				num == 1 ? R.mipmap.gift_count_num_large_1 :
				num == 2 ? R.mipmap.gift_count_num_large_2 : 
				num == 3 ? R.mipmap.gift_count_num_large_3 :
				num == 4 ? R.mipmap.gift_count_num_large_4 : 
				num == 5 ? R.mipmap.gift_count_num_large_5 : 
				num == 6 ? R.mipmap.gift_count_num_large_6 :
				num == 7 ? R.mipmap.gift_count_num_large_7 :
				num == 8 ? R.mipmap.gift_count_num_large_8 : R.mipmap.gift_count_num_large_9;
		} else {
			id = num == -2 ? R.mipmap.gift_count_num_x : 
				num == 0 ? R.mipmap.gift_count_num_0 : 
				num == 1 ? R.mipmap.gift_count_num_1 :
				num == 2 ? R.mipmap.gift_count_num_2 : 
				num == 3 ? R.mipmap.gift_count_num_3 :
				num == 4 ? R.mipmap.gift_count_num_4 : 
				num == 5 ? R.mipmap.gift_count_num_5 : 
				num == 6 ? R.mipmap.gift_count_num_6 :
				num == 7 ? R.mipmap.gift_count_num_7 :
				num == 8 ? R.mipmap.gift_count_num_8 : R.mipmap.gift_count_num_9;
		}
		return id;
	}
	 
}
