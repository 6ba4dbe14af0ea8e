/*
 * Holds waterfall images in top, left and right lists; each entry is a url and a radio string.
 */
package com.jalterel.yanguang.bean;

import java.util.List;

public class JsonWaterFall {

	public List<Data> top;
	public List<Data> left;
	public List<Data> right;

	public class Data {

		public String radio;
		public String url;
	}
}
