/*
 * Robolectric tests that drive the input bar of TestActivity by clicking its buttons and the items
 * of its grids, then read back visibility, left-to-right order, drawables and text. Every click is
 * followed by layout(), which lets posted layout and click work run before the assertions. grid()
 * finds the first GridView under a view, so the emoji, plugin and picture tests can reach their
 * panels. The last test chains two activities: the intent started by the plugin tap launches the
 * picker, and the picker's result is fed back to Host so the chosen Uri can be checked.
 */
package io.rong.toolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.jalterel.yanguang.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

import io.rong.toolkit.plugin.BasePlugin;
import io.rong.toolkit.plugin.PluginView;
import io.rong.toolkit.plugin.image.PictureSelectorActivity;

public class TestActivityTest extends AppTest {

    /** The demo screen, keeping what the board hands back as images. */
    public static class Host extends TestActivity {
        /**
         * Null until onImageSendResult runs; the picture test reads it only after handing the
         * picker's result back.
         */
        List<Uri> images;

        @Override
        public void onImageSendResult(List<Uri> selectedImages) {
            images = selectedImages;
        }
    }

    static void layout() {
        // Advances the paused main looper's clock by 100 ms and runs every message due by then,
        // including ones posted with a short delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    static boolean shown(Activity a, int id) {
        // Checks only the view's own flag; isShown, used at the end of the first test, also
        // requires every ancestor to be visible.
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    static float x(Activity a, int id) {
        // getX is relative to the parent, so comparing these ids gives left-to-right order only
        // while they share a parent.
        return a.findViewById(id).getX();
    }

    static void press(Activity a, int id) {
        a.findViewById(id).performClick();
        layout();
    }

    static GridView grid(View v) {
        // Depth-first, children in index order: returns the first GridView met, the view itself
        // included, or null when the subtree has none.
        if (v instanceof GridView) return (GridView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                GridView g = grid(((ViewGroup) v).getChildAt(i));
                if (g != null) return g;
            }
        }
        return null;
    }

    static void tap(GridView grid, int position) {
        // Passes position as both position and id; getChildAt indexes the children on screen,
        // which matches the adapter position only while the first visible item is position 0.
        grid.performItemClick(grid.getChildAt(position), position, position);
        layout();
    }

    @Test
    public void styleAndTypeButtonsRearrangeTheBar() {
        TestActivity a = start(TestActivity.class);
        layout();
        assertEquals(a.findViewById(R.id.rc_container_layout).getWidth(), a.findViewById(R.id.rc_edit_text).getWidth()); // the empty field spans the bar
        // The letters of the set buttons match the order the x comparisons check, e.g. setECS
        // gives extension, then container, then switch.
        press(a, R.id.setC);
        assertTrue(shown(a, R.id.rc_container_layout) && !shown(a, R.id.rc_switch_layout) && !shown(a, R.id.rc_extension_layout));
        press(a, R.id.setECS);
        assertTrue(x(a, R.id.rc_extension_layout) < x(a, R.id.rc_container_layout) && x(a, R.id.rc_container_layout) < x(a, R.id.rc_switch_layout));
        press(a, R.id.setSCE);
        assertTrue(x(a, R.id.rc_switch_layout) < x(a, R.id.rc_container_layout) && x(a, R.id.rc_container_layout) < x(a, R.id.rc_extension_layout));
        press(a, R.id.setCS);
        assertTrue(!shown(a, R.id.rc_extension_layout) && x(a, R.id.rc_container_layout) < x(a, R.id.rc_switch_layout));

        press(a, R.id.setRobot);
        ImageView toggle = a.findViewById(R.id.rc_audio_toggle);
        // The shadow reports the resource the drawable was created from, which tells the robot and
        // human selector drawables apart.
        assertEquals(R.drawable.rc_cs_admin_selector, shadowOf(toggle.getDrawable()).getCreatedFromResId());
        assertTrue(shown(a, R.id.rc_switch_layout) && !shown(a, R.id.rc_extension_layout));
        press(a, R.id.rc_audio_toggle);
        assertTrue(shown(a, R.id.rc_edit_text));
        press(a, R.id.setRobotOnly);
        assertTrue(!shown(a, R.id.rc_switch_layout) && !shown(a, R.id.rc_extension_layout));
        press(a, R.id.setHuman);
        assertEquals(R.drawable.rc_audio_toggle_selector, shadowOf(toggle.getDrawable()).getCreatedFromResId());
        assertTrue(shown(a, R.id.rc_switch_layout) && shown(a, R.id.rc_extension_layout));
        press(a, R.id.rc_audio_toggle);
        assertTrue(!a.findViewById(R.id.rc_edit_text).isShown());
    }

    @Test
    public void emojiPanelPutsEmojiIntoTheText() {
        TestActivity a = start(TestActivity.class);
        EditText edit = a.findViewById(R.id.rc_edit_text);
        // The caret sits after the one character, so inserted emoji land at the end of the text.
        edit.setText("好");
        edit.setSelection(1);
        // With text present the send button is shown in place of the plugin toggle.
        assertTrue(shown(a, R.id.rc_send_toggle) && !shown(a, R.id.rc_plugin_toggle));
        press(a, R.id.rc_emoticon_toggle);
        GridView emoji = grid(a.findViewById(R.id.input_board));
        assertNotNull(emoji);
        tap(emoji, 0);
        tap(emoji, 1);
        // Each emoji is two UTF-16 chars, a surrogate pair, appended at the caret in tap order.
        assertEquals("好\uD83D\uDE00\uD83D\uDE01", edit.getText().toString());
        tap(emoji, emoji.getCount() - 1);
        // The last cell deletes backwards by a whole emoji: both chars of the second pair go,
        // leaving the first character and the first emoji.
        assertEquals("好\uD83D\uDE00", edit.getText().toString());
    }

    @Test
    public void pluginPanelKeepsTheOrderGivenBack() {
        TestActivity a = start(TestActivity.class);
        List<BasePlugin> plugins = a.inputBoard.getPlugins();
        // The reversed list is handed back so the panel must follow the given order, which the
        // expected text shows as location before image.
        Collections.reverse(plugins);
        a.inputBoard.setOrderedPlugins(plugins);
        press(a, R.id.rc_plugin_toggle);
        // Child 1 of the input board is taken as the plugin panel, the same index the picture test
        // casts to PluginView.
        GridView panel = grid(((ViewGroup) a.findViewById(R.id.input_board)).getChildAt(1));
        assertEquals(a.getString(R.string.rc_plugin_location) + "\n" + a.getString(R.string.rc_plugin_image) + "\n", text(panel));
    }

    @Test
    public void pluginPanelPicksPicturesAndHandsThemBack() throws Exception {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // Writes a 40x30 PNG into public Pictures so the picker has exactly one image to list, as
        // the count assertion expects.
        pictures.mkdirs();
        File photo = new File(pictures, "stage.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Built as Host rather than through start so the result reaches an instance that records
        // the images; setup() runs the activity up to resumed.
        Host a = Robolectric.buildActivity(Host.class).setup().get();
        press(a, R.id.rc_plugin_toggle);
        PluginView panel = (PluginView) ((ViewGroup) a.findViewById(R.id.input_board)).getChildAt(1);
        assertTrue(panel.isShown());
        tap(grid(panel), 0);
        // The tap on the first plugin starts an activity; Robolectric only records the intent, so
        // the test builds the picker from it.
        Intent request = shadowOf(a).getNextStartedActivity();
        PictureSelectorActivity picker = start(PictureSelectorActivity.class, request);
        GridView pics = grid(picker.getWindow().getDecorView());
        assertEquals(1, pics.getCount());
        tap(pics, 0);
        ((ViewGroup) pics.getParent()).getChildAt(1).performClick();
        assertTrue(picker.isFinishing());

        // Hands the picker's result code and intent to the host as the reply to the recorded
        // request, which must end in onImageSendResult.
        shadowOf(a).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals(1, a.images.size());
        // The picked Uri must be the file Uri of the PNG written above.
        assertEquals(Uri.fromFile(photo), a.images.get(0));
    }
}
