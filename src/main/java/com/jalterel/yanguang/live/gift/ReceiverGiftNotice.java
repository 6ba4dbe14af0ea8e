/*
 * Adds nothing to GiftNotice; GiftQueue delays this type's count steps by 200 ms.
 */
package com.jalterel.yanguang.live.gift;

public class ReceiverGiftNotice extends GiftNotice {

}
