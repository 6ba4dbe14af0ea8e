/*
 * Tests adding, editing, making default and deleting addresses of the seeded user, checking each
 * result in the address array the test server keeps for that user. A new address opens the detail
 * screen directly with isAdd; existing ones are reached through the address list, where openRow
 * waits for the row to load before tapping it. pickIn waits for each level of the region popup to
 * hold enough rows before tapping one.
 */
package com.jalterel.yanguang.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.jalterel.yanguang.AppTest;
import com.jalterel.yanguang.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class AddressDetailActivityTest extends AppTest {

    /**
     * Read from the server on each call, so every assertion sees the state after the latest
     * request.
     */
    private JsonArray addresses() {
        return server.user(DEMO_UUID).getAsJsonArray("addresses");
    }

    private static void type(AddressDetailActivity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Opens the address book from settings and the detail of its row `row`. */
    private AddressDetailActivity openRow(int row) {
        // Started directly rather than through settings; each caller signs in first.
        PickUpAddressActivity pick = start(PickUpAddressActivity.class);
        ListView list = pick.findViewById(R.id.listView);
        waitFor(() -> list.getCount() > row);
        // The click passes no view; position and id are both the row index.
        list.performItemClick(null, row, row);
        return next(pick, AddressDetailActivity.class);
    }

    private void pickIn(ListView level, int position) {
        waitFor(() -> level.getCount() > position);
        level.performItemClick(null, position, position);
    }

    @Test
    public void newAddressNeedsAllFieldsAndAGoodPhoneNumber() {
        signIn();
        AddressDetailActivity add = start(AddressDetailActivity.class, new Intent(app, AddressDetailActivity.class).putExtra("isAdd", true));
        type(add, R.id.et_name, "李雷");
        type(add, R.id.et_phone, "1391111");
        type(add, R.id.et_address_, "漕溪北路1号");
        click(add, R.id.btn_default); // no region yet
        assertEquals(add.getString(R.string.add_address_error), ShadowToast.getTextOfLatestToast());
        click(add, R.id.tv_address);
        PopupWindow picker = shadowOf(app).getLatestPopupWindow();
        pickIn(picker.getContentView().findViewById(R.id.lv_province), 1); // 上海市
        pickIn(picker.getContentView().findViewById(R.id.lv_city), 0);
        pickIn(picker.getContentView().findViewById(R.id.lv_county), 1); // 徐汇区
        picker.getContentView().findViewById(R.id.tv_confirm).performClick();
        assertEquals("上海市 上海市 徐汇区", ((TextView) add.findViewById(R.id.tv_address)).getText().toString());
        click(add, R.id.btn_default);
        assertEquals(add.getString(R.string.toast_1), ShadowToast.getTextOfLatestToast()); // bad phone number
        // The refused save leaves only the one address that was there before.
        assertEquals(1, addresses().size());
        type(add, R.id.et_phone, "13911112222");
        // tv_home tags the address; the stored tag is the mark_home string.
        click(add, R.id.tv_home);
        click(add, R.id.btn_default);
        // Finishing marks the save as done; only then is the new second entry read.
        waitFor(add::isFinishing);
        JsonObject added = addresses().get(1).getAsJsonObject();
        assertEquals("李雷", added.get("consignee").getAsString());
        assertEquals("310104", added.get("area_id").getAsString());
        assertEquals(add.getString(R.string.mark_home), added.get("tag").getAsString());
    }

    @Test
    public void addressIsEditedMadeDefaultAndDeleted() throws Exception {
        signIn();
        // Adds a second address on the server so the list has a row 1.
        PickUpAddressActivityTest.secondAddress(server);
        AddressDetailActivity edit = openRow(1);
        // The first tv_right tap opens editing, the second saves the changed name.
        click(edit, R.id.tv_right);
        type(edit, R.id.et_name, "韩梅梅");
        click(edit, R.id.tv_right);
        waitFor(edit::isFinishing);
        assertEquals(edit.getString(R.string.succeed_revise), ShadowToast.getTextOfLatestToast());
        assertEquals("韩梅梅", addresses().get(1).getAsJsonObject().get("consignee").getAsString());

        AddressDetailActivity makeDefault = openRow(1);
        click(makeDefault, R.id.btn_default);
        waitFor(makeDefault::isFinishing);
        // is_default is kept as a string flag; making row 1 the default clears it on row 0.
        assertEquals("1", addresses().get(1).getAsJsonObject().get("is_default").getAsString());
        assertEquals("0", addresses().get(0).getAsJsonObject().get("is_default").getAsString());

        AddressDetailActivity delete = openRow(1); // the old default, now listed second
        click(delete, R.id.btn_delete);
        // The right button of the confirm dialog carries out the delete.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_right).performClick();
        waitFor(delete::isFinishing);
        assertEquals(1, addresses().size());
        // The edited address is the one left, now first in the array.
        assertEquals("韩梅梅", addresses().get(0).getAsJsonObject().get("consignee").getAsString());
    }
}
