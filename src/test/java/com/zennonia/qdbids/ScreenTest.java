package com.zennonia.qdbids;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the screens against the server stand-in, started once in-process with qdbids.server pointing
 * at it, and drives them as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest {
    static StubServer server;

    @Before
    public void startServer() {
        if (server == null) {
            server = StubServer.start(0);
            System.setProperty("qdbids.server", "http://127.0.0.1:" + server.port());
        }
    }

    /** Saves a user as LoginActivity does after signing in. */
    static void signIn(String phone, String guid, String name, int kind, int id) {
        RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE).edit()
                .putString("loginName", phone).putString("userGuid", guid).putString("userPersonName", name)
                .putInt("userKind", kind).putInt("userId", id).commit();
    }

    static void signInBidder() {
        signIn("13800000003", "usr-0003", "李明", 3, 1003);
    }

    static void signInManager() {
        signIn("13800000001", "usr-0001", "王建国", 1, 1001);
    }

    /** Creates, starts and shows the activity with the extras given as name, value pairs. */
    static <T extends Activity> T open(Class<T> type, Object... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        for (int i = 0; i < extras.length; i += 2) {
            Object value = extras[i + 1];
            if (value instanceof Integer) {
                intent.putExtra((String) extras[i], (Integer) value);
            } else {
                intent.putExtra((String) extras[i], (String) value);
            }
        }
        return open(intent);
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The activity that the given one started last, opened. */
    static <T extends Activity> T follow(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen was started", intent);
        return open(intent);
    }

    /** Lets the main looper run until the condition holds, as replies from the server arrive. */
    static void until(String what, Callable<Boolean> condition) {
        try {
            for (int i = 0; i < 400; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(25);
            }
        } catch (Exception e) {
            throw new AssertionError(what, e);
        }
        fail("timed out: " + what);
    }

    /** Lets replies that are already on their way arrive. */
    static void settle() {
        for (int i = 0; i < 12; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The text of the view with that id in each row of the list, all rows laid out. */
    static List<String> rows(RecyclerView list, int id) {
        layOut(list, 200000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    static void layOut(View view, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, height);
    }

    static List<String> rows(ListView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            texts.add(((TextView) (id == 0 ? row : row.findViewById(id))).getText().toString());
        }
        return texts;
    }

    /** Taps the row at that position. */
    static void tap(RecyclerView list, int position) {
        layOut(list, 200000);
        list.getChildAt(position).performClick();
    }

    /**
     * Comes to rest at the end of the list twice, as a finger would, before the next page can arrive; then waits until
     * the list holds that many rows and lets any later reply arrive.
     */
    static void stopAtEndTwice(RecyclerView list, int rows) {
        layOut(list, 400);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        layOut(list, 400);
        for (int i = 0; i < 2; i++) {
            list.smoothScrollBy(0, 1);
            list.stopScroll();
        }
        until(rows + " rows", () -> list.getAdapter().getItemCount() == rows);
        settle();
    }

    /**
     * Pulls the list to refresh, scrolls it before the new page is there and pulls again while that reload is on
     * its way: the list then shows the rows it showed before, each once.
     */
    static void refreshWhileLoading(SwipeRefreshLayout.OnRefreshListener screen, RecyclerView list, int id) {
        List<String> before = rows(list, id);
        layOut(list, 100);
        screen.onRefresh();
        list.scrollBy(0, 100);
        screen.onRefresh();
        until("the rows again", () -> rows(list, id).equals(before));
        settle();
        assertEquals(before, rows(list, id));
    }

    /** Types the text into the box and presses Enter. */
    static void enter(EditText box, String text) {
        box.setText(text);
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }
}
