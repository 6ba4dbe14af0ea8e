/*
 * Hosts a RongInputBoard from the test_activity layout and wires buttons that switch its bar style
 * and type at runtime. Nine buttons each pass one InputBar.Style constant to setInputBarStyle, and
 * three pass an InputBar.Type constant to setInputBarType. The activity registers itself as the
 * board's IInputBoardClickListener, and every callback either returns false or does nothing, so it
 * reacts to no board event itself. Activity results go to the board, and the board is destroyed as
 * the activity goes down.
 */
package io.rong.toolkit;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import io.rong.toolkit.emoticon.EmojiPickerView;
import io.rong.toolkit.plugin.LocationPlugin;

import java.util.List;

public class TestActivity extends Activity implements IInputBoardClickListener{
    /**
     * Assigned in onCreate and used by every later method without a null check, so all of them
     * rely on onCreate having run first.
     */
    RongInputBoard inputBoard;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.test_activity);
        inputBoard = (RongInputBoard) findViewById(R.id.input_board);

        // Both calls hand this activity to the board, once as the activity and once as the
        // listener whose callbacks are implemented below, before any button can be pressed.
        inputBoard.setActivity(this);
        inputBoard.setInputBoardClickListener(this);

        // Each of the following nine buttons maps its view id to exactly one InputBar.Style
        // constant; clicking the same button again passes the same style again.
        findViewById(R.id.setC).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputBoard.setInputBarStyle(InputBar.Style.STYLE_CONTAINER);
            }
        });

        findViewById(R.id.setCE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputBoard.setInputBarStyle(InputBar.Style.STYLE_CONTAINER_EXTENSION);
            }
        });

        findViewById(R.id.setCES).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputBoard.setInputBarStyle(InputBar.Style.STYLE_CONTAINER_EXTENSION_SWITCH);
            }
        });

        findViewById(R.id.setCS).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputBoard.setInputBarStyle(InputBar.Style.STYLE_CONTAINER_SWITCH);
            }
        });

        findViewById(R.id.setCSE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputBoard.setInputBarStyle(InputBar.Style.STYLE_CONTAINER_SWITCH_EXTENSION);
            }
        });

        findViewById(R.id.setEC).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputBoard.setInputBarStyle(InputBar.Style.STYLE_EXTENSION_CONTAINER);
            }
        });

        findViewById(R.id.setECS).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputBoard.setInputBarStyle(InputBar.Style.STYLE_EXTENSION_CONTAINER_SWITCH);
            }
        });

        findViewById(R.id.setSCE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputBoard.setInputBarStyle(InputBar.Style.STYLE_SWITCH_CONTAINER_EXTENSION);
            }
        });

        findViewById(R.id.setSC).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputBoard.setInputBarStyle(InputBar.Style.STYLE_SWITCH_CONTAINER);
            }
        });

        // Each of these three buttons switches the board to one InputBar.Type constant instead of
        // a style.
        findViewById(R.id.setRobot).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputBoard.setInputBarType(InputBar.Type.TYPE_CS_ROBOT_FIRST);

            }
        });

        findViewById(R.id.setRobotOnly).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputBoard.setInputBarType(InputBar.Type.TYPE_CS_ROBOT);
            }
        });

        findViewById(R.id.setHuman).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                inputBoard.setInputBarType(InputBar.Type.TYPE_CS_HUMAN);
            }
        });


        // Content is added only after the style and type buttons are wired: a LocationPlugin, then
        // an EmojiPickerView built on this activity, then false is passed to
        // setEmoticonTabBarEnable.
        inputBoard.addPlugin(new LocationPlugin());

        inputBoard.addEmoticonPickerView(new EmojiPickerView(this));

        inputBoard.setEmoticonTabBarEnable(false);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded unfiltered, after the framework's own handling, so the board
        // sees all request codes and has to pick out its own.
        inputBoard.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // The board is released before super.onDestroy, while the activity is still in its destroy
        // callback.
        inputBoard.destroy();
        super.onDestroy();
    }

    /**
     * Returning false here and in the other two boolean toggle callbacks is the only answer this
     * activity gives; the void callbacks below are empty.
     */
    @Override
    public boolean onPluginToggleClick(View v, ViewGroup pluginBoard) {
        return false;
    }

    @Override
    public boolean onEmoticonToggleClick(View v, ViewGroup emotionBoard) {
        return false;
    }

    @Override
    public void onAudioInputToggleTouch(View v, MotionEvent event) {

    }

    @Override
    public boolean onSwitchToggleClick(View v, ViewGroup audioBoard) {
        return false;
    }

    @Override
    public void onSendToggleClick(View v, String text) {

    }

    @Override
    public void onImageSendResult(List<Uri> selectedImages) {

    }

    @Override
    public void onLocationSendResult() {

    }

    @Override
    public void onEditTextClick(EditText editText) {

    }

}
