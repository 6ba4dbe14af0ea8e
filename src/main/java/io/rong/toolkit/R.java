package io.rong.toolkit;

public final class R {
	public static final class integer {
		public static final int rc_chatroom_first_pull_message_count = 0x7f0c0007;
	}
}
