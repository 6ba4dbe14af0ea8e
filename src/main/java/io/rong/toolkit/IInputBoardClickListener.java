package io.rong.toolkit;

import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.util.List;

/**
 * The host's callbacks from RongInputBoard. A method returning true takes over the click, and
 * the board's own action is skipped.
 */
public interface IInputBoardClickListener {

    boolean onPluginToggleClick(View v, ViewGroup pluginBoard);

    boolean onEmoticonToggleClick(View v, ViewGroup emotionBoard);

    void onAudioInputToggleTouch(View v, MotionEvent event);

    boolean onSwitchToggleClick(View v, ViewGroup audioBoard);

    void onSendToggleClick(View v, String text);

    void onImageSendResult(List<Uri> selectedImages);

    void onLocationSendResult();

    void onEditTextClick(EditText editText);
}
