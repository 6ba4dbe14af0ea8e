/*
 * Base for the live chat fragments. onCreateView only forwards to onInitializeView, and handleBack
 * lets a host ask whether the fragment used the back press, which by default it did not.
 * hideSoftKeyboard closes the input method for the activity's window.
 */
package com.jalterel.yanguang.live.livechat;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

/**
 * Fragment of the live chat whose view comes from onInitializeView.
 */
public abstract class BaseFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return onInitializeView(inflater, container, savedInstanceState);
    }

    protected abstract View onInitializeView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    /** True when the fragment used the back press. */
    public boolean handleBack() {
        return false;
    }

    protected void hideSoftKeyboard() {
        // This needs an attached fragment: getActivity supplies both the system service and the
        // window token.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
    }
}
