/*
 * Requests Android runtime permissions and reports the outcome once to a listener. request drops
 * those already granted, and if none remain it answers onGranted at once. Otherwise it adds a
 * view-less RequestFragment to the calling FragmentActivity, which asks the system, removes itself
 * on the answer, and reports onGranted or onDenied with the refused ones. A context that is not a
 * FragmentActivity cannot ask, so it gets onDenied with every missing permission.
 */
package com.jalterel.yanguang.permission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限: asks for the permissions not yet granted and answers onGranted, or onDenied with
 * the ones refused. The request runs in a headless fragment added to the calling activity.
 */
public class Acp {

    private final Context mContext;

    private Acp(Context context) {
        mContext = context;
    }

    public static Acp getInstance(Context context) {
        return new Acp(context);
    }

    public void request(AcpOptions options, AcpListener listener) {
        List<String> missing = new ArrayList<String>();
        for (String permission : options.getPermissions()) {
            if (ContextCompat.checkSelfPermission(mContext, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            listener.onGranted();
        } else if (mContext instanceof FragmentActivity) {
            RequestFragment fragment = new RequestFragment();
            // Set on this instance rather than passed as arguments, so they exist only on this
            // object.
            fragment.permissions = missing.toArray(new String[missing.size()]);
            fragment.listener = listener;
            ((FragmentActivity) mContext).getSupportFragmentManager().beginTransaction().add(fragment, "acp").commitAllowingStateLoss();
        } else {
            listener.onDenied(missing);
        }
    }

    /** 无界面 Fragment: requests the permissions and reports the answer once */
    public static class RequestFragment extends Fragment {
        String[] permissions;
        AcpListener listener;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // A fragment the system recreates from saved state has no permissions or listener, so
            // it removes itself instead of asking.
            if (listener == null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            } else {
                requestPermissions(permissions, 1);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] perms, int[] grantResults) {
            List<String> denied = new ArrayList<String>();
            for (int i = 0; i < perms.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) denied.add(perms[i]);
            }
            // Removed before the listener runs, so the removal is already committed whatever the
            // listener then does.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (denied.isEmpty()) {
                listener.onGranted();
            } else {
                listener.onDenied(denied);
            }
        }
    }
}
