/*
 * Describes an app update: release notes, download link, version and an int forced-update flag.
 */
package com.jalterel.yanguang.bean;

public class JsonUpdate {

	public String content;
	public String download_url;
	public int is_forced;
	public String version;
}
