/*
 * Checks the help list reached from the drawer. It starts as three collapsed groups. A group with
 * several articles toggles open and shut, changing its arrow and the row count. A group holding a
 * single article opens that article straight away. Each article tap is confirmed by building the
 * started WebViewActivity and checking its title bar and the URL its WebView loaded.
 */
package com.jalberia.ailv.jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalberia.ailv.R;
import com.jalberia.ailv.Session;
import com.jalberia.ailv.activity.MainActivity;
import com.jalberia.ailv.activity.WebViewActivity;

import host.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.StandInServer;

/** The help articles. */
@RunWith(RobolectricTestRunner.class)
public class HelpJobsTest {

    @Before
    public void setUp() throws Exception {
        AppHost.prepare();
        StandInServer.post("test/reset");
        Session.signIn("13900000017");
    }

    @Test
    public void helpGroupsExpandCollapseAndOpenArticlePages() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.settle(300);
        main.findViewById(R.id.ll_help_drawer).performClick();
        AppHost.settle(800);
        RecyclerView list = main.findViewById(R.id.recyclerview);
        // Collapsed, each group takes one row, so three children means three groups.
        assertEquals(3, list.getChildCount());
        assertEquals("使用指南", title(list, 0));
        assertEquals(R.drawable.ic_keyboard_arrow_right_grey_500_24dp, arrow(list, 0));

        list.getChildAt(0).performClick();
        AppHost.settle(300);
        // Expanding group 0 inserts its articles right below it: 6 - 3 = 3 article rows, so row 2
        // is its second article.
        assertEquals(6, list.getChildCount());
        assertEquals(R.drawable.ic_keyboard_arrow_down_grey_500_24dp, arrow(list, 0));
        // Article rows are read as plain TextViews, not through the group layout's title view.
        assertEquals("如何还车", ((TextView) list.getChildAt(2)).getText().toString());
        list.getChildAt(2).performClick();
        assertArticleOpened(main, "https://www.scooter-rental.example/api/article/detail?id=2", "如何还车");

        list.getChildAt(0).performClick();
        AppHost.settle(300);
        // Tapping the expanded header again removes its three article rows, back to three groups.
        assertEquals(3, list.getChildCount());
        // a group of one article opens its page at once
        assertEquals("收费标准", title(list, 1));
        list.getChildAt(1).performClick();
        assertArticleOpened(main, "https://www.scooter-rental.example/api/article/detail?id=4", "收费标准");
    }

    /**
     * Builds the WebViewActivity from the next started intent and matches both its title bar and
     * the WebView's last loaded URL.
     */
    private static void assertArticleOpened(MainActivity main, String url, String title) {
        Intent started = shadowOf(main).getNextStartedActivity();
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, started).setup().get();
        assertEquals(title, ((TextView) page.findViewById(R.id.top_title)).getText().toString());
        assertEquals(url, shadowOf((android.webkit.WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    private static String title(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.tv_title_helpfragment)).getText().toString();
    }

    /**
     * Returns the drawable resource the arrow image was created from; the collapsed and expanded
     * states are told apart by this id.
     */
    private static int arrow(RecyclerView list, int row) {
        return shadowOf(((ImageView) list.getChildAt(row).findViewById(R.id.img_arrow_helpfragment)).getDrawable()).getCreatedFromResId();
    }
}
