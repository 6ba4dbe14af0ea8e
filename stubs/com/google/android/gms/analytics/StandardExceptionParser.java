// Stand-in for Google Analytics v4, written for this app: describes an exception by its class,
// message and thread.
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.Collection;

public class StandardExceptionParser {

    public StandardExceptionParser(Context context, Collection<String> additionalPackages) {
    }

    public String getDescription(String threadName, Throwable t) {
        return t.getClass().getSimpleName() + " (@" + threadName + "): " + t.getMessage();
    }
}
