package com.calretor.tuodanyy.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calretor.tuodanyy.AppTestBase;
import com.calretor.tuodanyy.api.WebApi;

import org.junit.Before;

/** Helpers of the dynamics tests: posts on the server and list rows. */
public abstract class DynamicsTestBase extends AppTestBase {

    @Before
    public void device() {
        prepareDevice();
    }

    /** Posts a text as the user through the app's API (show type 0 dynamic, 1 topic); answers the topic. */
    static JSONObject post(int userId, String text, int showType) {
        WebApi.addTopic(userId, 0, text, "", "", "", 0, "", 0, "", "", "", showType);
        return lastStored("topics");
    }

    static JSONObject lastStored(String list) {
        JSONArray stored = server.dynamics(list);
        return stored.isEmpty() ? null : stored.getJSONObject(stored.size() - 1);
    }

    /** What the server keeps in a list under the id, or null. */
    static JSONObject stored(String list, String key, int id) {
        for (Object o : server.dynamics(list)) {
            if (((JSONObject) o).getIntValue(key) == id) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    /** Taps the list screen's "+" and one of its choices; answers the screen started. */
    static Intent plus(Activity list, int choice) {
        list.findViewById(com.calretor.tuodanyy.R.id.toolbar_iv_right).performClick();
        popup(choice).performClick();
        return nextStarted();
    }

    /** Opens the screen the app started last and lets it load. */
    static Activity next() {
        Activity screen = open(nextStarted());
        run(1000);
        return screen;
    }

    /** The rows of a list's own adapter (headers and footers left out). */
    static int rows(ListView list) {
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    /** Scrolls to the last row (which loads the next page); answers whether "查看更多" still shows. */
    static boolean scrollToEnd(ListView list) {
        list.setSelection(list.getCount() - 1);
        run(1500);
        list.setSelection(list.getCount() - 1);
        run(300);
        View footer = list.getChildAt(list.getChildCount() - 1);
        return footer instanceof ViewGroup && ((ViewGroup) footer).getChildAt(0).getVisibility() == View.VISIBLE;
    }

    /** The shown row (0 the first) among those of a list that hold a view with the id. */
    static View rowWith(ViewGroup list, int id, int n) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(id) != null && n-- == 0) {
                return list.getChildAt(i);
            }
        }
        return null;
    }
}
