/*
 * Robolectric tests drive the sign-in screen, the home list, the 我的 tab and the profile, feedback
 * and file screens by clicking their views. Each test then checks the activity the click starts,
 * with its flags and extras, the toasts shown, and the values left in the "user" and "jpush"
 * preference files. The prefs and text helpers read those preferences and a TextView's text, and
 * the other helpers come from ScreenTest. Tests that need a user call signInBidder, signInManager
 * or signIn first. Several tests preset preference values before opening a screen, so that the
 * assertions can show what the screen changed.
 */
package com.zennonia.qdbids;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginAndHomeTest extends ScreenTest {
    /**
     * Tests mask an intent's flags with this value and compare the result to it, so a check passes
     * only when both clear-task and new-task are set, whatever other flags the intent also
     * carries.
     */
    static final int CLEAR = Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK;

    /**
     * Uses Robolectric's application, so the tests read and write the same private preference
     * files that the screens under test use.
     */
    static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Signing in saves the user the server returned, resumes push with the alias and opens the home screen. */
    @Test
    public void signInSavesUserAndOpensHome() {
        // Setting stopped to true beforehand means the final assertion, whose default is true, can
        // only pass if sign-in itself wrote false.
        prefs("jpush").edit().putBoolean("stopped", true).commit();
        final LoginActivity login = open(LoginActivity.class);
        ((EditText) login.findViewById(R.id.editTextUser)).setText("13800000003");
        ((EditText) login.findViewById(R.id.editTextPwd)).setText("123456");
        login.findViewById(R.id.BnLogin).performClick();
        // Peeking leaves the intent queued, so getNextStartedActivity on the next line can still
        // take it.
        until("home started", () -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(CLEAR, next.getFlags() & CLEAR);
        SharedPreferences user = prefs("user");
        // The guid, kind, id and person name are not typed into the form; only the login name
        // matches what was entered.
        assertEquals("usr-0003", user.getString("userGuid", ""));
        assertEquals(3, user.getInt("userKind", 0));
        assertEquals(1003, user.getInt("userId", 0));
        assertEquals("13800000003", user.getString("loginName", ""));
        assertEquals("李明", user.getString("userPersonName", ""));
        // The expected alias is the login name with a tb prefix, so 13800000003 becomes
        // tb13800000003.
        assertEquals("tb13800000003", prefs("jpush").getString("alias", null));
        assertFalse(prefs("jpush").getBoolean("stopped", true));
    }

    /** A wrong password shows 登录失败, enables the button again and opens nothing. */
    @Test
    public void wrongPasswordFails() {
        final LoginActivity login = open(LoginActivity.class);
        ((EditText) login.findViewById(R.id.editTextUser)).setText("13800000003");
        ((EditText) login.findViewById(R.id.editTextPwd)).setText("654321");
        login.findViewById(R.id.BnLogin).performClick();
        // This is checked right after the click, before any waiting: the button must be disabled
        // while sign-in runs and be clickable again once the failure toast shows.
        assertFalse(login.findViewById(R.id.BnLogin).isClickable());
        until("failure toast", () -> "登录失败".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(login.findViewById(R.id.BnLogin).isClickable());
        assertNull(shadowOf(login).getNextStartedActivity());
        // The empty default means a failed sign-in must leave no saved user guid.
        assertEquals("", prefs("user").getString("userGuid", ""));
    }

    /** A saved user skips the sign-in form straight to the home screen. */
    @Test
    public void savedUserSkipsSignIn() {
        signInBidder();
        // With a saved user, simply opening the sign-in screen must start MainActivity, with no
        // typing or clicks.
        Intent next = shadowOf(open(LoginActivity.class)).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(CLEAR, next.getFlags() & CLEAR);
    }

    /** Each 首页 entry opens its screen; entry 11 is labelled by user kind. */
    @Test
    public void homeEntriesOpenTheirScreens() {
        signInBidder();
        MainActivity main = open(MainActivity.class);
        ListView lv = main.findViewById(R.id.lvHome);
        // This gives the expected screen for each list position, and the list must hold exactly
        // this many entries. Position 3 is the only one whose intent carries a channel extra,
        // cqjy; every other position expects null.
        List<Class<?>> screens = Arrays.<Class<?>>asList(ZFCGListActivity.class, GCJSListActivity.class,
                TDCRListActivity.class, ListViewInfoActivity.class, TZGGListActivity.class, ZTXXListActivity.class,
                AppKBJHActivity.class, AppJRJYActivity.class, AppCDAPActivity.class, AppWDDYActivity.class,
                AppWDJBActivity.class, AppXTXXActivity.class);
        assertEquals(screens.size(), lv.getAdapter().getCount());
        for (int i = 0; i < screens.size(); i++) {
            // Clicks row i with both position and id set to i and no row view.
            lv.performItemClick(null, i, i);
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(screens.get(i).getName(), next.getComponent().getClassName());
            assertEquals(i == 3 ? "cqjy" : null, next.getStringExtra("channel"));
        }
        // Row 10 is the eleventh entry. Its label is 我的交易 for the bidder, and 我的经办 once a manager
        // is signed in and a fresh MainActivity is opened.
        assertEquals("我的交易", rows(lv, 0).get(10));
        signInManager();
        assertEquals("我的经办", rows((ListView) open(MainActivity.class).findViewById(R.id.lvHome), 0).get(10));
    }

    /** The 我的 tab shows the user and links to profile, feedback, files, and logs out. */
    @Test
    public void mineTabLinksAndLogout() {
        signInBidder();
        // The alias is preset so that the logout step can be shown to blank it.
        prefs("jpush").edit().putString("alias", "tb13800000003").commit();
        MainActivity main = open(MainActivity.class);
        main.findViewById(R.id.bnMine).performClick();
        // Runs the tasks queued on the main looper, so the tab's views are filled in before their
        // text is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("李明", text(main, R.id.txtNickName));
        assertEquals("13800000003", text(main, R.id.txtUserName));
        int[] links = {R.id.persionInfo, R.id.suggest, R.id.filemanage};
        Class<?>[] screens = {PersonInfoActivity.class, SuggestionActivity.class, FileManageActivity.class};
        for (int i = 0; i < links.length; i++) {
            main.findViewById(links[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        // changepwd only shows a not-yet-open toast and starts nothing.
        main.findViewById(R.id.changepwd).performClick();
        assertEquals("暂未开放", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
        // setting acts as logout. It restarts LoginActivity as a cleared task, empties the user
        // preferences and marks push stopped. It also stores an empty alias rather than removing
        // it, because the null default is not returned.
        main.findViewById(R.id.setting).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(CLEAR, next.getFlags() & CLEAR);
        assertTrue(prefs("user").getAll().isEmpty());
        assertTrue(prefs("jpush").getBoolean("stopped", false));
        assertEquals("", prefs("jpush").getString("alias", null));
    }

    /** The profile shows name, login name and the role label of each user kind. */
    @Test
    public void personInfoShowsRoleByKind() {
        // Role labels are indexed by userKind. Kinds 1 to 3 have labels, while kinds 0 and 4
        // expect an empty label, so both sides of the named kinds are covered.
        String[] roles = {"", "主管用户", "代理用户", "投标人", ""};
        for (int kind = 0; kind < roles.length; kind++) {
            // Each round signs in again as the same user with a different kind, so only the role
            // line should change.
            signIn("13800000003", "usr-0003", "李明", kind, 1003);
            PersonInfoActivity info = open(PersonInfoActivity.class);
            assertEquals("用户名：李明", text(info, R.id.tvItem1));
            assertEquals("登录名：13800000003", text(info, R.id.tvItem2));
            assertEquals("角色：" + roles[kind], text(info, R.id.tvItem3));
        }
    }

    /** Feedback hands the typed text to a share chooser; empty text is refused. */
    @Test
    public void suggestionSendsTextOrRefusesEmpty() {
        SuggestionActivity s = open(SuggestionActivity.class);
        EditText box = s.findViewById(R.id.etSuggest);
        // Whitespace counts as empty: three spaces must be refused with the prompt toast and start
        // nothing.
        box.setText("   ");
        s.findViewById(R.id.bnSend).performClick();
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(s).getNextStartedActivity());
        box.setText("查询太慢");
        s.findViewById(R.id.bnSend).performClick();
        Intent chooser = shadowOf(s).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent in EXTRA_INTENT, and the typed text travels in
        // that intent as EXTRA_TEXT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("查询太慢", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** Saved PDFs are listed by name; a tap shows an existing file and closes at once on a missing one. */
    @Test
    public void fileManagerOpensSavedPdfs() throws Exception {
        File saved = File.createTempFile("bid", ".pdf");
        // The content begins with the PDF header followed by two more bytes, so the later array
        // comparison shows the viewer received the file content byte for byte.
        byte[] bytes = {'%', 'P', 'D', 'F', 1, 2};
        try (FileOutputStream out = new FileOutputStream(saved)) {
            out.write(bytes);
        }
        // This path lies beside the saved file but is never created on disk.
        File gone = new File(saved.getParentFile(), "gone-" + saved.getName());
        // Both paths go into one string set. A set has no order, so the order of the list's rows
        // is not fixed.
        prefs("user").edit().putStringSet("PDF_FILES",
                new HashSet<>(Arrays.asList(saved.getPath(), gone.getPath()))).commit();
        FileManageActivity files = open(FileManageActivity.class);
        ListView lv = files.findViewById(R.id.lvFiles);
        List<String> names = rows(lv, 0);
        assertEquals(new HashSet<>(Arrays.asList(saved.getName(), gone.getName())), new HashSet<>(names));
        for (int i = 0; i < 2; i++) {
            lv.performItemClick(null, i, i);
            Intent next = shadowOf(files).peekNextStartedActivity();
            // Because the row order is not fixed, each row's name decides whether this tap targets
            // the existing file or the missing one.
            boolean exists = names.get(i).equals(saved.getName());
            assertEquals((exists ? saved : gone).getPath(), next.getStringExtra("pdfLocalUrl"));
            // peekNextStartedActivity above left the intent queued, so follow can take it here.
            ShowLocalPDFActivity pdf = follow(files);
            // The viewer must be finishing only for the missing file.
            assertEquals(!exists, pdf.isFinishing());
            if (exists) {
                // Reads the view's private document field reflectively and compares it with the
                // bytes written to the file.
                assertArrayEquals(bytes, (byte[]) ReflectionHelpers.getField(pdf.findViewById(R.id.pdfView), "document"));
            }
        }
        // Only the temp file needs removing, because the gone path was never created.
        saved.delete();
    }
}
