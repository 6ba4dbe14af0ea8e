/*
 * Adds nothing to GiftNotice; GiftQueue merges this type's repeat hits and resumes polling early.
 */
package com.jalterel.yanguang.live.gift;

public class SenderGiftNotice extends GiftNotice {

}
