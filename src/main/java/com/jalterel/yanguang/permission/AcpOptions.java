/*
 * Holds the permission names to request and is built through Builder. Without setPermissions the
 * list is empty, which makes Acp.request report granted at once.
 */
package com.jalterel.yanguang.permission;

/**
 * Acp 请求参数: the permissions to ask for.
 */
public class AcpOptions {

    private final String[] mPermissions;

    private AcpOptions(String[] permissions) {
        mPermissions = permissions;
    }

    public String[] getPermissions() {
        return mPermissions;
    }

    public static class Builder {
        private String[] mPermissions = new String[0];

        public Builder setPermissions(String... permissions) {
            // Keeps the array as passed, without a copy.
            mPermissions = permissions;
            return this;
        }

        public AcpOptions build() {
            return new AcpOptions(mPermissions);
        }
    }
}
