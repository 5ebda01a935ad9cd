package com.daldanex.jobs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.daldanex.Host;
import com.daldanex.MainActivity;
import com.daldanex.R;
import com.daldanex.ui.activity.me.MePersonalActivity;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chat.Message;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import stubserver.main.Accounts;

/** Steps the account, profile and settings job tests share. */
final class JobKit {
    private JobKit() {
    }

    /** Opens the drawer with the avatar button (it loads the profile first) and presses one of its items. */
    static <T extends Activity> T drawerItem(MainActivity main, int item, Class<T> screen) {
        openDrawer(main);
        main.findViewById(item).performClick();
        return Host.nextOf(screen);
    }

    static void openDrawer(MainActivity main) {
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        main.findViewById(R.id.iv_me).performClick();
        // The drawer slides in as frames are drawn; Robolectric draws none, so step its scroller as a frame would.
        if (!Host.waitFor(() -> {
            Host.run(50);
            drawer.computeScroll();
            return drawer.isDrawerOpen(Gravity.LEFT);
        })) {
            throw new AssertionError("the drawer did not open");
        }
    }

    /** Logs in and opens the personal info screen from the drawer's avatar. */
    static MePersonalActivity personal(String phone) {
        MainActivity main = Host.login(phone);
        openDrawer(main);
        main.findViewById(R.id.civ_avatar).performClick();
        return Host.nextOf(MePersonalActivity.class);
    }

    /** The URL a web screen loaded once the server answered its check; fails if it showed its error page. */
    static String loadedPage(Activity web) {
        WebView view = web.findViewById(R.id.webView);
        if (!Host.waitFor(() -> shadowOf(view).getLastLoadedUrl() != null)) {
            throw new AssertionError("no page loaded; error page shown: "
                    + (web.findViewById(R.id.online_error).getVisibility() == View.VISIBLE));
        }
        return shadowOf(view).getLastLoadedUrl();
    }

    /** The body of a page as a browser would fetch it. */
    static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The next intent the app sent with this action (to the system's own screens), skipping others. */
    static Intent nextIntent(String action) {
        Intent i;
        while ((i = shadowOf(Host.app()).getNextStartedActivity()) != null) {
            if (action.equals(i.getAction())) {
                return i;
            }
        }
        throw new AssertionError("nothing started with " + action);
    }

    /** The chat service hands the account a text message from the sender with the given attributes. */
    static void deliver(Accounts.Account to, String from, int type, String text, Object... attrs) {
        EMMessage m = EMMessage.createReceiveMessage(Message.Type.TXT);
        m.setFrom(from);
        m.setTo(to.easemobUser);
        m.addBody(new EMTextMessageBody(text));
        m.setAttribute("type", type);
        for (int i = 0; i < attrs.length; i += 2) {
            if (attrs[i + 1] instanceof Integer) {
                m.setAttribute((String) attrs[i], (Integer) attrs[i + 1]);
            } else {
                m.setAttribute((String) attrs[i], (String) attrs[i + 1]);
            }
        }
        EMClient.getInstance().chatManager().deliverIncomingMessage(m);
    }

    /** What a page's script does on a button: a call through the web screen's JavaScript bridge. */
    static void pageCalls(Activity web, String handler, String dataJson) throws Exception {
        Object bridge = shadowOf((WebView) web.findViewById(R.id.webView)).getJavascriptInterface("WVJBInterface");
        Method send = bridge.getClass().getMethod("send", String.class);
        send.setAccessible(true);
        send.invoke(bridge, "{\"handlerName\":\"" + handler + "\",\"data\":" + dataJson + "}");
        Host.run(100);
    }

    /** The next screen of the class the app asked for, as an intent (not started). */
    static Intent started(Class<?> screen) {
        Intent i;
        while ((i = shadowOf(Host.app()).getNextStartedActivity()) != null) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) {
                return i;
            }
        }
        throw new AssertionError(screen.getSimpleName() + " was not started");
    }

    /** Taps the first row of the list that shows the text, once the list holds it. */
    static void clickItem(ListView list, String text) {
        int pos = rowShowing(list, text);
        View row = list.getAdapter().getView(pos, null, list);
        list.performItemClick(row, pos, list.getAdapter().getItemId(pos));
    }

    /** The position of the first row whose texts include the text, waiting for the list to show it. */
    static int rowShowing(ListView list, String text) {
        int[] pos = {-1};
        if (!Host.waitFor(() -> {
            ListAdapter a = list.getAdapter();
            for (int i = 0; a != null && i < a.getCount(); i++) {
                if (Host.texts(a.getView(i, null, list)).stream().anyMatch(t -> t.contains(text))) {
                    pos[0] = i;
                    return true;
                }
            }
            return false;
        })) {
            throw new AssertionError("no row shows " + text);
        }
        return pos[0];
    }

    /** The item view at pos of a RecyclerView, scrolled into view once it is laid out. */
    static View item(RecyclerView row, int pos) {
        row.scrollToPosition(pos);
        Host.waitFor(() -> row.findViewHolderForAdapterPosition(pos) != null);
        return row.findViewHolderForAdapterPosition(pos).itemView;
    }

    /** Runs a job with the device at another place ("" for no fix). */
    static void withLocation(String location, Runnable job) {
        String home = System.getProperty("daldanex.location");
        System.setProperty("daldanex.location", location);
        try {
            job.run();
        } finally {
            System.setProperty("daldanex.location", home);
        }
    }

    /** Hands the result a finished screen set back to the screen that started it, as the system does. */
    static void returnResult(Activity caller, Activity finished) {
        if (!Host.waitFor(finished::isFinishing)) {
            throw new AssertionError(finished.getClass().getSimpleName() + " did not finish");
        }
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        Host.run(100);
    }
}
