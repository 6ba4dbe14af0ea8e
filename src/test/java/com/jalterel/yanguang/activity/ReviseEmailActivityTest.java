/*
 * Tests the change-email screen opened from Settings. The main test types a new address, requests
 * a code, reads the code the test server recorded and enters it; the server then holds the
 * signed-in user's uuid under the new address, and the app's user info carries that address. The
 * other tests read the input type the field reports to a keyboard, and check the refusals for a
 * malformed address, a missing code and a wrong code.
 */
package com.jalterel.yanguang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.text.InputType;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.jalterel.yanguang.AppTest;
import com.jalterel.yanguang.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ReviseEmailActivityTest extends AppTest {

    private static final String NEW = "new@yanguang.example";

    private void type(ReviseEmailActivity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private ReviseEmailActivity openFromSettings() {
        signIn();
        SettingActivity setting = start(SettingActivity.class);
        click(setting, R.id.ll_email);
        return next(setting, ReviseEmailActivity.class);
    }

    @Test
    public void changesTheEmailWithACodeSentToTheNewAddress() {
        ReviseEmailActivity screen = openFromSettings();
        type(screen, R.id.et_username, NEW);
        click(screen, R.id.btn_getIdentifying);
        // The code button turns disabled once the request is accepted and its countdown starts;
        // only then is the code read back from the server.
        waitFor(() -> !screen.findViewById(R.id.btn_getIdentifying).isEnabled());
        type(screen, R.id.et_identifying, server.lastCode(NEW));
        click(screen, R.id.btn_next);
        waitFor(screen::isFinishing);
        assertEquals(app.getString(R.string.succeed_revise), ShadowToast.getTextOfLatestToast());
        assertEquals(DEMO_UUID, server.user(NEW).get("uuid").getAsString());
        assertEquals(NEW, app.userInfo.getEmail());
    }

    @Test
    public void theNewAddressFieldAsksTheKeyboardForTextOfAnEmail() {
        EditorInfo asked = new EditorInfo();
        // onCreateInputConnection fills the EditorInfo as a keyboard would receive it.
        openFromSettings().findViewById(R.id.et_username).onCreateInputConnection(asked);
        // Only the class and variation bits are compared, so extra flags in the same int, such as
        // no-suggestions, do not affect the check.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
                asked.inputType & (InputType.TYPE_MASK_CLASS | InputType.TYPE_MASK_VARIATION));
    }

    @Test
    public void wrongAddressEmptyCodeAndWrongCodeAreStopped() {
        ReviseEmailActivity screen = openFromSettings();
        type(screen, R.id.et_username, "not-an-address");
        click(screen, R.id.btn_getIdentifying);
        // A malformed address is refused on the device with toast_11, and the next line confirms
        // that no code was issued for it.
        assertEquals(app.getString(R.string.toast_11), ShadowToast.getTextOfLatestToast());
        assertNull(server.lastCode("not-an-address"));

        type(screen, R.id.et_username, NEW);
        click(screen, R.id.btn_next);
        // With a valid address but an empty code field, btn_next is refused with toast_8 before
        // anything is sent.
        assertEquals(app.getString(R.string.toast_8), ShadowToast.getTextOfLatestToast());

        click(screen, R.id.btn_getIdentifying);
        waitFor(() -> server.lastCode(NEW) != null);
        // Picks a six-digit code that is sure to differ from the issued one: 111111 if the issued
        // code is 000000, otherwise 000000.
        type(screen, R.id.et_identifying, server.lastCode(NEW).equals("000000") ? "111111" : "000000");
        click(screen, R.id.btn_next);
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
        // A refused code leaves no account under the new address, and the screen stays open.
        assertNull(server.user(NEW));
    }
}
