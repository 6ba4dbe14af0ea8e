/*
 * Holds a page of show notices: the total count and one NoteList per entry with its text, media
 * resource, display time and vote count.
 */
package com.jalterel.yanguang.bean;

import java.util.List;

public class JsonShowNews {

	public String totalCount;
	public List<NoteList> noteList;


	public static class NoteList {

		public String vote_count;
		public String show_id;
		public String id;
		public String ratio;
		public String match_type_ui;
		public String content;
		public String res_url;
		public String display_time;
		public String type;
		public int userAttention;
		public String preview;
		public String res_type;
	}

}
