package com.jalterel.yanguang.permission;

import java.util.List;

/**
 * Acp 权限接口.
 */

public interface AcpListener {

    /**
     * 权限已全部授予
     */
    void onGranted();

    /**
     * 拒绝授权的权限
     * @param permission 权限
     */
    void onDenied(List<String> permission);

}
