/*
 * Routes gift notices to one of four GiftQueue instances, picking the queue from the notice's
 * type. All four queues are built in the constructor over one shared GiftContainerLayout and are
 * tagged with indexes 1 to 4, so routing works as soon as the object exists. addToQueue and
 * initToQueue use the same dispatch but call different methods on the chosen queue. start, cancel
 * and clear apply the same action to all four queues in index order.
 */
package com.jalterel.yanguang.live.gift;

import android.content.Context;

public class GiftManager {
    private Context mContext;
    /**
     * The single layout passed to every queue; the four queues differ only in the index given as
     * their third constructor argument.
     */
    private GiftContainerLayout layoutgiftContainer;
    private GiftQueue giftQueue_1;
    private GiftQueue giftQueue_2;
    private GiftQueue giftQueue_3;
    private GiftQueue giftQueue_4;

    /**
     * The queues are created before the constructor returns, so the null checks in the other
     * methods always pass for an object built here.
     */
    public GiftManager(Context context, GiftContainerLayout layoutgiftContainerOne) {
        this.mContext = context;
        this.layoutgiftContainer = layoutgiftContainerOne;
        initQueue();
    }

    private void initQueue() {
        giftQueue_1 = new GiftQueue(mContext, layoutgiftContainer, 1);
        giftQueue_2 = new GiftQueue(mContext, layoutgiftContainer, 2);
        giftQueue_3 = new GiftQueue(mContext, layoutgiftContainer, 3);
        giftQueue_4 = new GiftQueue(mContext, layoutgiftContainer, 4);
    }

    /**
     * A null notice, or a type outside 1 to 4, falls through every branch and is dropped without
     * error; for example, a notice still at its default type 0 reaches no queue.
     */
    public void addToQueue(GiftNotice giftModel){
        if(giftModel != null){
            int type = giftModel.getType();
            if(type == 1){
                if(giftQueue_1 != null){
                    giftQueue_1.addToQueue(giftModel);
                }
            }else if(type == 2){
                if(giftQueue_2 != null){
                    giftQueue_2.addToQueue(giftModel);
                }
            }else if(type == 3){
                if(giftQueue_3 != null){
                    giftQueue_3.addToQueue(giftModel);
                }
            }else if(type == 4){
                if(giftQueue_4 != null){
                    giftQueue_4.addToQueue(giftModel);
                }
            }
        }
    }


    /**
     * Uses the same dispatch as addToQueue but calls the queue's initToQueue, so the two methods
     * differ only in what the chosen queue does with the notice.
     */
    public void initToQueue(GiftNotice giftModel){
        if(giftModel != null){
            int type = giftModel.getType();
            if(type == 1){
                if(giftQueue_1 != null){
                    giftQueue_1.initToQueue(giftModel);
                }
            }else if(type == 2){
                if(giftQueue_2 != null){
                    giftQueue_2.initToQueue(giftModel);
                }
            }else if(type == 3){
                if(giftQueue_3 != null){
                    giftQueue_3.initToQueue(giftModel);
                }
            }else if(type == 4){
                if(giftQueue_4 != null){
                    giftQueue_4.initToQueue(giftModel);
                }
            }
        }
    }


    /**
     * Starts the poller of queue 1, then 2, 3 and 4; cancel stops them in the same order.
     */
    public void start() {
        if (giftQueue_1 != null) {
            giftQueue_1.startPoller();
        }
        if (giftQueue_2 != null) {
            giftQueue_2.startPoller();
        }

        if (giftQueue_3 != null) {
            giftQueue_3.startPoller();
        }

        if (giftQueue_4 != null) {
            giftQueue_4.startPoller();
        }
    }

    public void cancel() {
        if (giftQueue_1 != null) {
            giftQueue_1.cancelPoller();
        }
        if (giftQueue_2 != null) {
            giftQueue_2.cancelPoller();
        }
        if (giftQueue_3 != null) {
            giftQueue_3.cancelPoller();
        }
        if (giftQueue_4 != null) {
            giftQueue_4.cancelPoller();
        }
    }

    /**
     * Calls only clearQueue on each queue and does not call cancelPoller, so a caller that wants
     * both effects must also call cancel.
     */
    public void clear() {
        if (giftQueue_1 != null) {
            giftQueue_1.clearQueue();
        }
        if (giftQueue_2 != null) {
            giftQueue_2.clearQueue();
        }
        if (giftQueue_3 != null) {
            giftQueue_3.clearQueue();
        }

        if (giftQueue_4 != null) {
            giftQueue_4.clearQueue();
        }
    }

}
