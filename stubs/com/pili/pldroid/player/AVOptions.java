// Stand-in for PLDroidPlayer, written for this app: keeps the options; the stand-in player
// needs none of them.
package com.pili.pldroid.player;

import java.util.HashMap;
import java.util.Map;

public class AVOptions {

    private final Map<String, Integer> options = new HashMap<String, Integer>();

    public void setInteger(String key, int value) {
        options.put(key, value);
    }
}
