/*
 * Holds the buying information for a show: refund text, ticket category, venue image with its
 * ratio, and the named ticket classes.
 */
package com.jalterel.yanguang.bean;

import java.util.List;

public class JsonShowTips {

	public String id;
	public String refund_content;
	public int ticket_category;
	public String venue_url;
	public float ratio;
	public List<Tickclass> tickclass;


	public static class Tickclass {

		public String name;
		public String id;
	}
}
