/*
 * Holds a page of special events, each with an image, title, two colour strings and a link, and
 * extends BaseJson.
 */
package com.jalterel.yanguang.bean;

import java.util.List;

public class JsonSpecialEvent extends BaseJson{

	public String totalCount;

	public List<NoteList> noteList;

	public static class NoteList {
		public String img_url;
		public String title;
		public String activityBarC;
		public String activityBKC;
		public String go_url;
	}
}
