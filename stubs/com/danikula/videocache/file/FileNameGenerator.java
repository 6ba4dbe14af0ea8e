// Part of the small working replacement for videocache, written for this app: names the cache
// file of a url.
package com.danikula.videocache.file;

public interface FileNameGenerator {
    String generate(String url);
}
