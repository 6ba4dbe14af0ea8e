/*
 * Shows a three-column province, city and county picker in a popup and loads each column from the
 * server on demand. Three arrays indexed by level 0 to 2 hold the state: lists holds the columns,
 * levels the data shown in each, picked the chosen entry. A tap goes through pick, which clears
 * the lower levels and requests the children of the tapped item, and each reply arrives through a
 * Loader that fills one column. onClick checks that the choice is complete and passes names and
 * ids to the host.
 */
package com.jalterel.yanguang.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalterel.yanguang.R;
import com.jalterel.yanguang.activity.AddressDetailActivity;
import com.jalterel.yanguang.api.ApiStart;
import com.jalterel.yanguang.api.RestCallback;
import com.jalterel.yanguang.bean.JsonAddressInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Region picker: provinces (getProvince), then the cities of the picked province and the
 * counties of the picked city (getCity with the parent's id). Confirm hands the choice to the
 * host's setCity once a county is picked, or a city that has no counties.
 */
public class AddressDialog extends PopupWindow implements View.OnClickListener {

    private AddressDetailActivity host;
    private ListView[] lists = new ListView[3];
    private List<List<JsonAddressInfo.Data>> levels = new ArrayList<>();
    private JsonAddressInfo.Data[] picked = new JsonAddressInfo.Data[3];

    public AddressDialog(AddressDetailActivity host) {
        super(host);
        this.host = host;
        View view = LayoutInflater.from(host).inflate(R.layout.dialog_address, null);
        lists[0] = (ListView) view.findViewById(R.id.lv_province);
        lists[1] = (ListView) view.findViewById(R.id.lv_city);
        lists[2] = (ListView) view.findViewById(R.id.lv_county);
        for (int i = 0; i < 3; i++) {
            // A final copy of the index, so each listener knows its column.
            final int level = i;
            levels.add(new ArrayList<JsonAddressInfo.Data>());
            lists[i].setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            lists[i].setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    pick(level, levels.get(level).get(position));
                }
            });
        }
        view.findViewById(R.id.tv_cancel).setOnClickListener(this);
        view.findViewById(R.id.tv_confirm).setOnClickListener(this);
        setContentView(view);
        setFocusable(true);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // With a background drawable set, this focusable, outside-touchable popup closes on an
        // outside tap or back.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        setAnimationStyle(R.style.AddressAnimation);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // Provinces load only while the first column is empty, so reopening the popup keeps
        // earlier lists and choices.
        if (levels.get(0).isEmpty()) {
            ApiStart.getProvince(new Loader(0));
        }
        super.showAtLocation(parent, gravity, x, y);
    }

    private void pick(int level, JsonAddressInfo.Data data) {
        picked[level] = data;
        // Clearing the lower levels means each choice belongs to the one above it, so picked[1]
        // set implies picked[0] set.
        for (int i = level + 1; i < 3; i++) {
            picked[i] = null;
            show(i, new ArrayList<JsonAddressInfo.Data>());
        }
        if (level < 2) {
            // The tapped item's cityid is the parent id for the next level; a county tap loads
            // nothing.
            ApiStart.getCity(String.valueOf(data.cityid), new Loader(level + 1));
        }
    }

    private void show(int level, List<JsonAddressInfo.Data> data) {
        levels.set(level, data);
        List<String> names = new ArrayList<>();
        for (JsonAddressInfo.Data d : data) {
            names.add(d.cityname);
        }
        // Clears the checked row so a position from the old list doesn't show as chosen in the new
        // one.
        lists[level].clearChoices();
        lists[level].setAdapter(new ArrayAdapter<>(host, android.R.layout.simple_list_item_single_choice, names));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_confirm) {
            // A picked city is enough when the county list is empty.
            boolean noCounty = picked[1] != null && levels.get(2).isEmpty();
            if (picked[2] == null && !noCounty) {
                host.showToast("请选择省市区");
                // Returns without dismissing, so the user can finish the choice.
                return;
            }
            String county = picked[2] == null ? "" : picked[2].cityname;
            // Joins the levels with spaces and trims, so without a county "A B " becomes "A B";
            // the county name is then empty and its id 0.
            host.setCity((picked[0].cityname + " " + picked[1].cityname + " " + county).trim(), county,
                    picked[1].cityname, picked[0].cityname, picked[0].cityid, picked[1].cityid,
                    picked[2] == null ? 0 : picked[2].cityid);
        }
        // Cancel and a complete confirm both close the popup.
        dismiss();
    }

    /** Fills one level with the reply; an answer that is not for the current parent is dropped. */
    private class Loader extends RestCallback<JsonAddressInfo> {
        private int level;
        private JsonAddressInfo.Data parent;

        Loader(int level) {
            super(host);
            this.level = level;
            // Remembers which entry this request was made for.
            this.parent = level == 0 ? null : picked[level - 1];
        }

        @Override
        public void onSuccessCallback(JsonAddressInfo response, boolean isFromCache) {
            super.onSuccessCallback(response, isFromCache);
            // Compared by identity: if another parent was picked since the request, the late reply
            // is dropped and can't overwrite the newer list; a null citys shows an empty column.
            if (level == 0 || picked[level - 1] == parent) {
                show(level, response.citys == null ? new ArrayList<JsonAddressInfo.Data>() : response.citys);
            }
        }
    }
}
