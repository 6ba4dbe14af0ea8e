/*
 * Builds a chat input bar as a vertical LinearLayout. An inflated row holds a switch area, a
 * text/voice container and an extension area, and emoticon and plugin panels are created on first
 * use and appended below that row. Taps on the text field, the voice toggle, the send button and
 * the plugin and emoticon toggles are first offered to an optional IInputBoardClickListener. A
 * true return from it skips the built-in switching, though the plugin and emoticon toggles still
 * hide the keyboard and the other panel. The style and type setters re-anchor the three areas and
 * set extensionEnabled, which decides whether the plugin toggle may reappear.
 */
package io.rong.toolkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.rong.toolkit.emoticon.BaseEmoticonPickerView;
import io.rong.toolkit.emoticon.Emoji;
import io.rong.toolkit.emoticon.EmoticonManager;
import io.rong.toolkit.emoticon.EmoticonView;
import io.rong.toolkit.emoticon.IEmoticonSelectedListener;
import io.rong.toolkit.plugin.BasePlugin;
import io.rong.toolkit.plugin.IPluginResultListener;
import io.rong.toolkit.plugin.PluginManager;
import io.rong.toolkit.plugin.PluginView;
import io.rong.toolkit.tools.RongUtils;

import java.util.List;

public class RongInputBoard extends LinearLayout {
    /**
     * Passed to the PluginView only when that view is first created, so setActivity has to be
     * called before the plugin panel is opened for the first time. A later call does not reach an
     * existing panel.
     */
    private volatile Activity activity;
    /**
     * These are the three slots of the inflated row. Each layout-style method rewrites their
     * RelativeLayout params and visibility to change the left-to-right order.
     */
    private RelativeLayout switchLayout, containerLayout, extensionLayout;
    private View editTextLayout;
    /**
     * Sibling of editTextLayout inside containerLayout. The voice toggle handler keeps exactly one
     * of the two visible, and it starts hidden.
     */
    private RelativeLayout audioInputToggle;
    private FrameLayout sendToggle;
    private ImageView audioToggle, pluginToggle;
    private EditText editText;
    /**
     * extensionEnabled starts true and is cleared by setC, setSC and setCS; while it is false, no
     * handler here makes pluginToggle visible again. enableTableBar is remembered so an emoticon
     * view created later gets the setting.
     */
    private boolean extensionEnabled = true, enableTableBar;
    private IInputBoardClickListener inputBoardClickListener;
    private IEmoticonSelectedListener emoticonSelectedListener;
    /**
     * Both panels stay null until the user first opens them, so every access is null-checked.
     */
    private EmoticonView emoticonView;
    private PluginView pluginView;
    private IPluginResultListener pluginResultListener;
    /**
     * Kept in a field so setInputBarType can reattach it after TYPE_CS_ROBOT_FIRST has replaced
     * the toggle's click handler.
     */
    private OnClickListener audioToggleClickListener;
    /**
     * Single outside watcher that the internal watcher on editText forwards to. It is null until
     * setTextChangeWacther is called.
     */
    private TextWatcher textWatcher;

    /**
     * Both constructors build the view tree first and then initialise the managers and listeners.
     * The emoticon listener is only attached to a view later, when the emoticon panel is first
     * created.
     */
    public RongInputBoard(Context context) {
        super(context);
        initView();
        initData();
    }


    public RongInputBoard(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
        initData();
    }

    /**
     * Returns the board to a plain state: both panels hidden and the soft keyboard dismissed. The
     * voice or text mode of the container is left as it is.
     */
    public void collapseBoard() {
        hidePluginBoard();
        hideEmoticonBard();
        hideInputKeyBoard();
    }


    /**
     * Results are forwarded only once the plugin panel exists. Before the panel is first opened,
     * they are dropped.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (pluginView != null) {
            pluginView.onPluginActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Releases the managers set up in initData. The views and listeners stay attached, and each
     * new board calls the init methods again in its constructor.
     */
    public void destroy() {
        PluginManager.uninit();
        EmoticonManager.uninit();
    }


    /**
     * Maps each style to one layout method, and any other value leaves the row unchanged. For
     * example, STYLE_CONTAINER_EXTENSION runs setCE: the extension goes to the right edge, the
     * container fills the space to its left, and the switch is gone.
     */
    public void setInputBarStyle(InputBar.Style style) {
        switch (style) {
            case STYLE_SWITCH_CONTAINER_EXTENSION:
                setSCE();
                break;
            case STYLE_CONTAINER:
                setC();
                break;
            case STYLE_CONTAINER_EXTENSION:
                setCE();
                break;
            case STYLE_CONTAINER_EXTENSION_SWITCH:
                setCES();
                break;
            case STYLE_CONTAINER_SWITCH:
                setCS();
                break;
            case STYLE_CONTAINER_SWITCH_EXTENSION:
                setCSE();
                break;
            case STYLE_EXTENSION_CONTAINER_SWITCH:
                setECS();
                break;
            case STYLE_EXTENSION_CONTAINER:
                setEC();
                break;
            case STYLE_SWITCH_CONTAINER:
                setSC();
                break;
            default:
                break;
        }
    }

    /**
     * Human service types use the full switch, container and extension row with the normal voice
     * toggle. The robot type shows only the container. Robot-first keeps the switch but turns it
     * into a notify-only button.
     */
    public void setInputBarType(InputBar.Type type) {
        switch (type) {
            case TYPE_CS_HUMAN:
            case TYPE_CS_HUMAN_FIRST:
                setSCE();
                // Restores the voice icon and the default handler, because an earlier
                // TYPE_CS_ROBOT_FIRST call may have replaced both.
                audioToggle.setImageResource(R.drawable.rc_audio_toggle_selector);
                audioToggle.setOnClickListener(audioToggleClickListener);
                break;
            case TYPE_CS_ROBOT:
                setC();
                break;
            case TYPE_CS_ROBOT_FIRST:
                audioToggle.setImageResource(R.drawable.rc_cs_admin_selector);
                // This handler only notifies the listener and ignores its return value, so no
                // built-in switch to voice input happens for this type.
                audioToggle.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (inputBoardClickListener != null) {
                            inputBoardClickListener.onSwitchToggleClick(v, containerLayout);
                        }
                    }
                });
                setSC();
                break;
            default:
                break;
        }
    }

    /**
     * Only one outside watcher is kept, so a new call replaces the previous one and null stops
     * forwarding.
     */
    public void setTextChangeWacther(TextWatcher watcher) {
        textWatcher = watcher;
    }


    /**
     * Appends at the end of the text, not at the cursor, then moves the cursor to the end. For
     * example, "hi" plus "!" gives "hi!" with the cursor at 3. Null or empty text is ignored.
     */
    public void insertText(String text) {
        if (editText != null && !TextUtils.isEmpty(text)) {
            String inputed = editText.getText().toString();
            editText.setText(inputed + text);
            editText.setSelection(editText.getText().length());
        }
    }

    /**
     * Returns null only when editText is missing. An empty field gives an empty string.
     */
    public String getText() {
        String text = null;
        if (editText != null) {
            text = editText.getText().toString();
        }
        return text;
    }

    /**
     * The flag is stored as well as applied, because setEmoticonBoard passes it to an emoticon
     * view created later.
     */
    public void setEmoticonTabBarEnable(boolean enable) {
        if (emoticonView != null) {
            emoticonView.setTableViewEnable(enable);
        }
        enableTableBar = enable;
    }

    /**
     * Only registers the view with EmoticonManager. An emoticon panel that already exists is not
     * touched here.
     */
    public void addEmoticonPickerView(BaseEmoticonPickerView pickerView) {
        EmoticonManager.addPickView(pickerView);
    }


    /**
     * A null or empty list is ignored, and the previously registered plugins are kept.
     */
    public void setOrderedPlugins(List<BasePlugin> orderedPlugins) {
        if (orderedPlugins != null && orderedPlugins.size() > 0) {
            PluginManager.resetPlugins(orderedPlugins);
        }
    }

    public List<BasePlugin> getPlugins() {
        return PluginManager.getPlugins();
    }

    public void addPlugin(BasePlugin plugin) {
        PluginManager.addPlugin(plugin);
    }


    /**
     * See the activity field: the value is only read when the plugin panel is first built.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Only one listener is kept. Every use checks it for null, so clearing it simply turns off
     * forwarding and leaves the default behaviour.
     */
    public void setInputBoardClickListener(IInputBoardClickListener clickListener) {
        this.inputBoardClickListener = clickListener;
    }

    /**
     * Initialises PluginManager, RongUtils and EmoticonManager with this view's context. It then
     * creates the two listeners that connect emoticon picks and plugin results back to the text
     * field and the click listener.
     */
    private void initData() {
        PluginManager.init();
        RongUtils.init(getContext());
        EmoticonManager.init(getContext());
        /**
         *表情选择监听
         */
        emoticonSelectedListener = new IEmoticonSelectedListener() {
            @Override
            public void onEmojiSelected(String key) {
                // The "/DEL" key is turned into a key-down event of the delete key. editText then
                // applies its own backspace handling, such as removing the character before the
                // cursor, instead of this code editing the text itself.
                if (key.equals("/DEL")) {
                    editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                } else {
                    // Other keys are inserted at the selection start. A selected range is not
                    // replaced, because the text goes in before it.
                    int start = editText.getSelectionStart();
                    editText.getText().insert(start, key);
                }
            }

            @Override
            public void onStickerSelected(String categoryName, String stickerName) {

            }
        };
        // Plugin results are passed on to the click listener. If no listener is set, they are
        // dropped.
        pluginResultListener = new IPluginResultListener() {
            @Override
            public void onImagePluginResult(List<Uri> images) {
                if (inputBoardClickListener != null) {
                    inputBoardClickListener.onImageSendResult(images);
                }
            }

            @Override
            public void onLocationPluginResult() {
                if (inputBoardClickListener != null) {
                    inputBoardClickListener.onLocationSendResult();
                }
            }
        };
        PluginManager.setPluginResultListener(pluginResultListener);
    }


    private void initView() {
        setOrientation(VERTICAL);
        // The container itself is this vertical LinearLayout. The inflated row is added at the end
        // of initView, and the panels are added after it later.
        setBackgroundColor(getResources().getColor(R.color.rc_input_board));


        // Inflated with a null root, so the layout parameters of each layout's root element are
        // not applied. Each view then gets its params when added with addView.
        RelativeLayout inputBoard = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.rc_input_baord, null);
        switchLayout = (RelativeLayout) inputBoard.findViewById(R.id.rc_switch_layout);
        containerLayout = (RelativeLayout) inputBoard.findViewById(R.id.rc_container_layout);
        extensionLayout = (RelativeLayout) inputBoard.findViewById(R.id.rc_extension_layout);

        // The text layout starts visible and the voice layout gone, both inside containerLayout.
        // Text input is the initial mode.
        editTextLayout = LayoutInflater.from(getContext()).inflate(R.layout.rc_input_edit_text, null);
        editTextLayout.setVisibility(VISIBLE);
        containerLayout.addView(editTextLayout);
        audioInputToggle = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.rc_input_audio_input, null);
        audioInputToggle.setVisibility(GONE);
        containerLayout.addView(audioInputToggle);
        // These lookups run after the two inflated layouts are added to containerLayout, so views
        // from those layouts can be reached through inputBoard.
        editText = (EditText) inputBoard.findViewById(R.id.rc_edit_text);
        sendToggle = (FrameLayout) inputBoard.findViewById(R.id.rc_send_toggle);
        pluginToggle = (ImageView) inputBoard.findViewById(R.id.rc_plugin_toggle);

        /**
         * EditText 监听
         */
        editText.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Reacts only to the first touch of a gesture. Returning false lets EditText still
                // handle the touch itself, for example placing the cursor.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (inputBoardClickListener != null) {
                        inputBoardClickListener.onEditTextClick(editText);
                    }
                    showInputKeyBoard();
                    // containerLayout is marked selected while text or emoticon entry is in front.
                    // It is cleared when voice input or the plugin panel takes over.
                    containerLayout.setSelected(true);
                    hidePluginBoard();
                    hideEmoticonBard();
                }
                return false;
            }
        });

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (textWatcher != null) {
                    textWatcher.beforeTextChanged(s, start, count, after);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The send and plugin toggles swap places. Typing the first character shows send
                // and hides plugin; deleting the last one reverses that, but the plugin toggle
                // returns only when extensionEnabled is true.
                if (s == null || s.length() == 0) {
                    sendToggle.setVisibility(GONE);
                    if (extensionEnabled) {
                        pluginToggle.setVisibility(VISIBLE);
                    }
                } else {
                    sendToggle.setVisibility(VISIBLE);
                    pluginToggle.setVisibility(GONE);
                }
                if (textWatcher != null) {
                    textWatcher.onTextChanged(s, start, before, count);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // setText would fire this same watcher again. Removing it around the call stops a
                // recursive loop.
                if (Emoji.isEmoji(s.toString())) {
                    int start = editText.getSelectionStart();
                    int end = editText.getSelectionEnd();
                    editText.removeTextChangedListener(this);
                    editText.setText(Emoji.ensure(getContext(), s.toString()), TextView.BufferType.SPANNABLE);
                    editText.addTextChangedListener(this);
                    // Restores the selection that setText reset. Start and end are read before the
                    // text is replaced.
                    editText.setSelection(start, end);
                }
                if (textWatcher != null) {
                    textWatcher.afterTextChanged(s);
                }
            }
        });

        audioToggle = (ImageView) inputBoard.findViewById(R.id.rc_audio_toggle);
        audioToggleClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A true return from the listener means it handled the tap. The default switch
                // between text and voice is then skipped.
                boolean hiddenDefaultNavigation = false;
                if (inputBoardClickListener != null) {
                    hiddenDefaultNavigation = inputBoardClickListener.onSwitchToggleClick(v, containerLayout);
                }
                if (hiddenDefaultNavigation == false) {
                    // Switches to voice. For example, with "abc" typed, the text layout hides,
                    // send hides, the plugin toggle shows if extensionEnabled is true, and the
                    // keyboard is dismissed.
                    if (audioInputToggle.getVisibility() == GONE) {
                        editTextLayout.setVisibility(GONE);
                        audioInputToggle.setVisibility(VISIBLE);
                        sendToggle.setVisibility(GONE);
                        if (extensionEnabled) {
                            pluginToggle.setVisibility(VISIBLE);
                        }
                        hideInputKeyBoard();
                        containerLayout.setClickable(true);
                        containerLayout.setSelected(false);
                    } else {
                        editTextLayout.setVisibility(VISIBLE);
                        audioInputToggle.setVisibility(GONE);
                        // Switches back to text. The send or plugin toggle is chosen from the text
                        // that is still in the field, as in onTextChanged, because the text
                        // survives the voice mode.
                        if (editText.getText().length() > 0) {
                            sendToggle.setVisibility(VISIBLE);
                            pluginToggle.setVisibility(GONE);
                        } else {
                            sendToggle.setVisibility(GONE);
                            if (extensionEnabled) {
                                pluginToggle.setVisibility(VISIBLE);
                            }
                        }
                        showInputKeyBoard();
                        containerLayout.setSelected(true);
                    }
                    // Both panels close on either switch, so neither stays open over voice input
                    // or the keyboard.
                    hidePluginBoard();
                    hideEmoticonBard();
                }
            }
        };
        audioToggle.setOnClickListener(audioToggleClickListener);
        // Touches are only forwarded; no recording happens here. Returning false lets the view's
        // own touch handling continue.
        audioInputToggle.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (inputBoardClickListener != null) {
                    inputBoardClickListener.onAudioInputToggleTouch(v, event);
                }
                return false;
            }
        });
        /**
         * 发送按钮
         */
        sendToggle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is captured before clearing. Clearing fires onTextChanged with empty
                // text, which hides send and shows the plugin toggle again when extensionEnabled
                // is true.
                String text = editText.getText().toString();
                editText.getText().clear();
                editText.setText("");
                if (inputBoardClickListener != null) {
                    inputBoardClickListener.onSendToggleClick(v, text);
                }
            }
        });
        /*
        pluginToggle
         */
        pluginToggle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean hiddenDefaultNavigation = false;
                if (inputBoardClickListener != null) {
                    hiddenDefaultNavigation = inputBoardClickListener.onPluginToggleClick(v, RongInputBoard.this);
                }
                if (hiddenDefaultNavigation == false) {
                    // When this class last showed the keyboard, opening the panel waits 200 ms on
                    // the view's handler. hideInputKeyBoard below runs at once, so the keyboard is
                    // asked to close before the panel appears.
                    if (isKeyBoardActive()) {
                        getHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                setPluginBoard();
                            }
                        }, 200L);
                    } else {
                        setPluginBoard();
                    }
                    // Opening or closing the plugin panel also leaves text mode in front: voice
                    // input is hidden and the text layout is shown.
                    hideAudioInputToggle();
                    editTextLayout.setVisibility(VISIBLE);
                }
                // Runs even when the listener took over the tap, so the keyboard and the emoticon
                // panel always close here.
                hideInputKeyBoard();
                hideEmoticonBard();
            }
        });
        inputBoard.findViewById(R.id.rc_emoticon_toggle).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean hiddenDefaultNavigation = false;
                if (inputBoardClickListener != null) {
                    hiddenDefaultNavigation = inputBoardClickListener.onEmoticonToggleClick(v, RongInputBoard.this);
                }
                if (hiddenDefaultNavigation == false) {
                    // Uses the same 200 ms deferral as the plugin toggle when the keyboard was
                    // shown by this class.
                    if (isKeyBoardActive()) {
                        getHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                setEmoticonBoard();
                            }
                        }, 200L);
                    } else {
                        setEmoticonBoard();
                    }
                }
                // Like the plugin toggle, these run whatever the listener returned, leaving the
                // emoticon panel as the only open surface.
                hideInputKeyBoard();
                hidePluginBoard();

            }
        });
        // Added last, so the row is the first child. Panels added later with addView appear below
        // it in this vertical layout.
        addView(inputBoard);
    }


    private void hideAudioInputToggle() {
        if (audioInputToggle != null) {
            audioInputToggle.setVisibility(GONE);
        }
    }


    private void hideEmoticonBard() {
        if (emoticonView != null) {
            emoticonView.setVisibility(GONE);
        }
    }

    /**
     * 表情处理
     */
    private void setEmoticonBoard() {
        // Toggles visibility. Opening marks the container selected, while closing leaves the
        // selection as it was.
        if (emoticonView != null) {
            if (emoticonView.getVisibility() == VISIBLE) {
                emoticonView.setVisibility(GONE);
            } else {
                emoticonView.setVisibility(VISIBLE);
                containerLayout.setSelected(true);
            }
        } else {
            // On first use the listener and tab-bar flag are set before init runs. The view is
            // added to this layout below the input row.
            emoticonView = new EmoticonView(getContext());
            emoticonView.setVisibility(VISIBLE);
            emoticonView.setOnEmoticonClickListener(emoticonSelectedListener);
            containerLayout.setSelected(true);
            addView(emoticonView);
            emoticonView.setTableViewEnable(enableTableBar);
            emoticonView.init();
        }
    }

    private void hidePluginBoard() {
        if (pluginView != null) {
            pluginView.setVisibility(GONE);
        }
    }

    /**
     * Toggles the plugin panel. On first creation the view is added below the row, and the
     * activity is handed over before init.
     */
    private void setPluginBoard() {

        if (pluginView != null) {
            if (pluginView.getVisibility() == VISIBLE) {
                pluginView.setVisibility(GONE);
            } else {
                pluginView.setVisibility(VISIBLE);
                containerLayout.setSelected(false);
            }
        } else {
            pluginView = new PluginView(getContext());
            addView(pluginView);
            pluginView.setVisibility(VISIBLE);
            containerLayout.setSelected(false);
            pluginView.setActivity(activity);
            pluginView.init();
        }
    }

    /**
     * Tracks only the show and hide calls made by this class. Closing the keyboard with the system
     * back key, for example, does not clear it.
     */
    boolean isKeyBoardActive = false;

    private boolean isKeyBoardActive() {
        return isKeyBoardActive;
    }

    /**
     * Clears the cursor and focus and resets the flag, even if no keyboard was showing.
     */
    private void hideInputKeyBoard() {
        editText.setCursorVisible(false);
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);/*隐藏*/
        editText.clearFocus();
        isKeyBoardActive = false;
    }

    //显示键盘
    private void showInputKeyBoard() {
        // Focus is requested before showSoftInput, because the input method opens only for the
        // view that has focus.
        editText.setCursorVisible(true);
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, 0);
        isKeyBoardActive = true;
    }

    // Layout order from left to right: S = switch, C = container, E = extension
    private void setSCE() {
        // Switch at the left edge, extension at the right edge, and the container filling the
        // space between them. The MATCH_PARENT width is bounded by the LEFT_OF and RIGHT_OF
        // anchors.
        RelativeLayout.LayoutParams leftParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        leftParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        leftParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        switchLayout.setLayoutParams(leftParams);
        switchLayout.setVisibility(VISIBLE);

        RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rightParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        rightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        extensionLayout.setLayoutParams(rightParams);
        extensionLayout.setVisibility(VISIBLE);
        extensionEnabled = true;

        RelativeLayout.LayoutParams centerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        centerParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        centerParams.addRule(RelativeLayout.LEFT_OF, extensionLayout.getId());
        centerParams.addRule(RelativeLayout.RIGHT_OF, switchLayout.getId());
        containerLayout.setLayoutParams(centerParams);
        containerLayout.setVisibility(VISIBLE);
    }

    /**
     * Mirror of setSCE: extension at the left edge, switch at the right edge, and the container
     * stretched between them.
     */
    private void setECS() {
        RelativeLayout.LayoutParams leftParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        leftParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        leftParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        extensionEnabled = true;

        extensionLayout.setVisibility(VISIBLE);
        extensionLayout.setLayoutParams(leftParams);

        RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rightParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        rightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        switchLayout.setVisibility(VISIBLE);
        switchLayout.setLayoutParams(rightParams);
        RelativeLayout.LayoutParams centerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        centerParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        centerParams.addRule(RelativeLayout.LEFT_OF, switchLayout.getId());
        centerParams.addRule(RelativeLayout.RIGHT_OF, extensionLayout.getId());
        containerLayout.setVisibility(VISIBLE);
        containerLayout.setLayoutParams(centerParams);


    }

    /**
     * Right to left: the switch at the right edge, the extension just left of it, and the
     * container filling the space from the left side up to the extension.
     */
    private void setCES() {
        RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rightParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        rightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        switchLayout.setVisibility(VISIBLE);
        switchLayout.setLayoutParams(rightParams);

        RelativeLayout.LayoutParams centreParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        centreParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        centreParams.addRule(RelativeLayout.LEFT_OF, switchLayout.getId());
        extensionEnabled = true;

        extensionLayout.setVisibility(VISIBLE);
        extensionLayout.setLayoutParams(centreParams);

        RelativeLayout.LayoutParams leftParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        leftParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        leftParams.addRule(RelativeLayout.LEFT_OF, extensionLayout.getId());
        containerLayout.setVisibility(VISIBLE);
        containerLayout.setLayoutParams(leftParams);

    }

    /**
     * Right to left: the extension at the right edge, the switch just left of it, and the
     * container filling the rest up to the switch.
     */
    private void setCSE() {
        RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rightParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        rightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        extensionEnabled = true;

        extensionLayout.setVisibility(VISIBLE);
        extensionLayout.setLayoutParams(rightParams);

        RelativeLayout.LayoutParams centreParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        centreParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        centreParams.addRule(RelativeLayout.LEFT_OF, extensionLayout.getId());
        switchLayout.setVisibility(VISIBLE);
        switchLayout.setLayoutParams(centreParams);

        RelativeLayout.LayoutParams leftParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        leftParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        leftParams.addRule(RelativeLayout.LEFT_OF, switchLayout.getId());
        containerLayout.setVisibility(VISIBLE);
        containerLayout.setLayoutParams(leftParams);

    }

    /**
     * Switch at the left edge and the extension hidden. Clearing extensionEnabled stops the text
     * and voice handlers from showing the plugin toggle again.
     */
    private void setSC() {
        RelativeLayout.LayoutParams leftParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        leftParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        leftParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        switchLayout.setVisibility(VISIBLE);
        switchLayout.setLayoutParams(leftParams);

        extensionLayout.setVisibility(GONE);
        extensionEnabled = false;
        RelativeLayout.LayoutParams centerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        centerParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        centerParams.addRule(RelativeLayout.LEFT_OF, extensionLayout.getId());
        centerParams.addRule(RelativeLayout.RIGHT_OF, switchLayout.getId());
        containerLayout.setVisibility(VISIBLE);
        containerLayout.setLayoutParams(centerParams);
    }

    /**
     * Switch at the right edge with the container to its left, and the extension hidden.
     * extensionEnabled is cleared as in setSC.
     */
    private void setCS() {
        RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rightParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        rightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        switchLayout.setVisibility(VISIBLE);
        switchLayout.setLayoutParams(rightParams);

        extensionLayout.setVisibility(GONE);
        extensionEnabled = false;
        RelativeLayout.LayoutParams leftParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        leftParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        leftParams.addRule(RelativeLayout.RIGHT_OF, extensionLayout.getId());
        leftParams.addRule(RelativeLayout.LEFT_OF, switchLayout.getId());
        containerLayout.setVisibility(VISIBLE);
        containerLayout.setLayoutParams(leftParams);

    }

    /**
     * Extension at the left edge with the container filling to the right. The switch is hidden and
     * extensionEnabled stays true.
     */
    private void setEC() {
        RelativeLayout.LayoutParams leftParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        leftParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        leftParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        extensionEnabled = true;

        extensionLayout.setVisibility(VISIBLE);
        extensionLayout.setLayoutParams(leftParams);

        switchLayout.setVisibility(GONE);
        RelativeLayout.LayoutParams centerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        centerParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        centerParams.addRule(RelativeLayout.RIGHT_OF, extensionLayout.getId());
        containerLayout.setVisibility(VISIBLE);
        containerLayout.setLayoutParams(centerParams);
    }

    /**
     * Extension at the right edge with the container filling to its left. The switch is hidden.
     */
    private void setCE() {
        RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rightParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        rightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        extensionEnabled = true;

        extensionLayout.setVisibility(VISIBLE);
        extensionLayout.setLayoutParams(rightParams);

        switchLayout.setVisibility(GONE);
        RelativeLayout.LayoutParams leftParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        leftParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        leftParams.addRule(RelativeLayout.LEFT_OF, extensionLayout.getId());
        containerLayout.setVisibility(VISIBLE);
        containerLayout.setLayoutParams(leftParams);
    }




    //C
    private void setC() {
        // Only the container is shown: both side areas are gone, extensionEnabled is cleared, and
        // the container gets full width with no horizontal anchors.
        switchLayout.setVisibility(GONE);
        extensionLayout.setVisibility(GONE);
        extensionEnabled = false;

        RelativeLayout.LayoutParams centerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        centerParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        containerLayout.setVisibility(VISIBLE);
        containerLayout.setLayoutParams(centerParams);
    }
}
