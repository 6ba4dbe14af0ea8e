/*
 * Integer codes 1 to 8, one per player action or event, from play, pause and stop through progress
 * change and playing.
 */
package com.jalterel.yanguang.common;

public class AppConstant {
	
	public class PlayerMsg {
		public final static int PLAY_MSG = 1;
		public final static int PAUSE_MSG = 2;
		public final static int STOP_MSG = 3;
		public final static int CONTINUE_MSG = 4;
		public final static int PRIVIOUS_MSG = 5;
		public final static int NEXT_MSG = 6;
		public final static int PROGRESS_CHANGE = 7;
		public final static int PLAYING_MSG = 8;
	}
}
