/*
 * Robolectric tests drive the schedule screens (room counts by date, the room detail, today's
 * sessions and the weekly bid plan) and the user screens (subscriptions, flow counts and lists,
 * messages and a pushed message). Expected bid-plan rows are worked out from the PLANS table
 * relative to today's date, so the checks hold on any day. show waits for a list to match, runs
 * settle, then asserts again, so rows arriving late would fail the test. extras joins an intent's
 * short class name and the chosen extras into one string, letting one equality check cover both
 * the target and its arguments.
 */
package com.zennonia.qdbids;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CalendarView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

public class ScheduleAndUserTest extends ScreenTest {
    /** The bid-opening plans of data.json, earliest first: name, bcode, day. */
    private static final Object[][] PLANS = {{"气象仪器采购", 1, -1}, {"消防站建设工程", 0, -1}, {"CT设备采购", 1, 0},
            {"市北道路改造施工", 0, 0}, {"一中教学设备采购", 1, 0}, {"档案数字化服务", 1, 0}, {"安置房监理服务", 0, 0},
            {"政务云服务采购", 1, 0}, {"雨污分流工程", 0, 0}, {"办公家具采购", 1, 1}, {"供热管网改造", 0, 1},
            {"检测试剂采购", 1, 2}, {"体育馆屋面维修", 0, 7}, {"空调维保服务", 1, 7}};

    /**
     * Keeps the plans with this bcode whose day falls in the Monday-to-Sunday week that lies week
     * weeks from the current one. On a Wednesday, for example, week 0 covers offsets -2 to 4, so
     * the plans at -1, 0, 1 and 2 count and those at 7 fall into week 1. On a Monday, the -1 plans
     * drop out of week 0.
     */
    private static List<String> plans(int bcode, int week) {
        LocalDate mon = LocalDate.now().with(DayOfWeek.MONDAY).plusWeeks(week);
        List<String> out = new ArrayList<>();
        for (Object[] p : PLANS) {
            LocalDate d = LocalDate.now().plusDays((Integer) p[2]);
            // The range is half-open, from Monday inclusive to the following Monday exclusive.
            if ((Integer) p[1] == bcode && !d.isBefore(mon) && d.isBefore(mon.plusDays(7))) {
                // Rows carry the 项目名称： prefix, so they match the list's text as shown.
                out.add("项目名称：" + p[0]);
            }
        }
        return out;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * The second assert after settle catches rows that change after first matching the expected
     * list.
     */
    private static void show(RecyclerView list, int id, List<String> want) {
        until("rows " + want, () -> rows(list, id).equals(want));
        settle();
        assertEquals(want, rows(list, id));
    }

    /**
     * getShortClassName drops the package, leaving for example .HtmlDescActivity. Each named extra
     * follows after a space and shows as null if it is absent.
     */
    private static String extras(Intent i, String... names) {
        StringBuilder s = new StringBuilder(i.getComponent().getShortClassName());
        for (String n : names) {
            s.append(' ').append(i.getExtras().get(n));
        }
        return s.toString();
    }

    /** Counts today's rooms, reloads them for a date picked on the calendar and opens its detail. */
    @Test
    public void roomCountsFollowTheChosenDate() {
        AppCDAPActivity s = open(AppCDAPActivity.class);
        LocalDate t = LocalDate.now(), n = t.plusDays(1);
        // The month is not padded, while the day is padded to two digits, so the 5th shows as 05.
        assertEquals(t.getYear() + "年" + t.getMonthValue() + "月", text(s, R.id.tvYearMonth));
        assertEquals(String.format("%02d", t.getDayOfMonth()), text(s, R.id.tvDay));
        until("today", () -> text(s, R.id.tvPMRoomCount).equals("2"));
        assertEquals("3", text(s, R.id.tvAMRoomCount));
        CalendarView cal = s.findViewById(R.id.calendarView);
        // The calendar's listener is read reflectively from its delegate and called directly in
        // place of tapping a day. CalendarView months are 0-based, hence the minus one.
        CalendarView.OnDateChangeListener pick = getField(getField(cal, "mDelegate"), "mOnDateChangeListener");
        pick.onSelectedDayChange(cal, n.getYear(), n.getMonthValue() - 1, n.getDayOfMonth());
        // Picking a date must blank both counts at once, before the new counts arrive.
        assertEquals("", text(s, R.id.tvAMRoomCount) + text(s, R.id.tvPMRoomCount));
        until("next day", () -> !text(s, R.id.tvPMRoomCount).isEmpty());
        assertEquals("1 1", text(s, R.id.tvAMRoomCount) + " " + text(s, R.id.tvPMRoomCount));
        assertEquals(String.format("%d年%d月 %02d", n.getYear(), n.getMonthValue(), n.getDayOfMonth()),
                text(s, R.id.tvYearMonth) + " " + text(s, R.id.tvDay));
        s.findViewById(R.id.bnCdapDetail).performClick();
        // The detail receives the date as LocalDate.toString text, in yyyy-MM-dd form, under
        // SearchDate.
        assertEquals(".AppCDAPDetailActivity " + n, extras(shadowOf(s).getNextStartedActivity(), "SearchDate"));
    }

    /** Shows today's rooms in order with their sessions, and no section past them. */
    @Test
    public void roomScheduleShowsOnlyTheRoomsInUse() {
        AppCDAPDetailActivity s = open(AppCDAPDetailActivity.class, "SearchDate", LocalDate.now().toString());
        until("rooms", () -> s.findViewById(R.id.linear1).getVisibility() == View.VISIBLE);
        settle();
        assertEquals("第一开标室 第二开标室 第三开标室",
                text(s, R.id.tvPbroomName1) + " " + text(s, R.id.tvPbroomName2) + " " + text(s, R.id.tvPbroomName3));
        // The seven day-0 plans are split 3, 2 and 2 over the three rooms. Room 2 is checked by
        // its start times.
        assertEquals(asList("CT设备采购", "安置房监理服务", "雨污分流工程"), rows((ListView) s.findViewById(R.id.roomList1), R.id.tvProjectname));
        assertEquals(asList("09:30", "11:30"), rows((ListView) s.findViewById(R.id.roomList2), R.id.tvDatestart));
        assertEquals(asList("一中教学设备采购", "政务云服务采购"), rows((ListView) s.findViewById(R.id.roomList3), R.id.tvProjectname));
        // Sections linear1 to linear10 are looked up by resource name. Only the first three, one
        // for each room in use, may be visible.
        for (int i = 1; i <= 10; i++) {
            View section = s.findViewById(s.getResources().getIdentifier("linear" + i, "id", s.getPackageName()));
            assertEquals("linear" + i, i <= 3 ? View.VISIBLE : View.GONE, section.getVisibility());
        }
    }

    /** Morning sessions in lvAM, afternoon ones in lvPM, and the loading dialog gone. */
    @Test
    public void todaysSessionsSplitIntoMorningAndAfternoon() {
        AppJRJYActivity s = open(AppJRJYActivity.class);
        ListView am = s.findViewById(R.id.lvAM), pm = s.findViewById(R.id.lvPM);
        // Both lists need adapters before their rows are read.
        until("lists", () -> am.getAdapter() != null && pm.getAdapter() != null);
        // The seven day-0 plans split into 4 morning rows and 3 afternoon rows, each list keeping
        // the order of PLANS.
        assertEquals(asList("项目名称：CT设备采购", "项目名称：市北道路改造施工", "项目名称：一中教学设备采购", "项目名称：档案数字化服务"),
                rows(am, R.id.tvJY1));
        assertEquals(asList("项目名称：安置房监理服务", "项目名称：政务云服务采购", "项目名称：雨污分流工程"), rows(pm, R.id.tvJY1));
        // The latest dialog shown must be closed once the lists are filled.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Opens with this week's plans once, the same after a refresh; next week, this week and construction plans each
     * list exactly their rows, five a page, the next page once however often the list comes to rest at its end.
     */
    @Test
    public void bidPlanFollowsTheSpinnersAndPagesByFive() {
        AppKBJHActivity s = open(AppKBJHActivity.class);
        RecyclerView list = s.findViewById(R.id.recyclerView);
        List<String> week = plans(1, 0);
        // This week's procurement plans number 5 to 7 depending on the weekday, so the first page
        // takes at most five. Math.min keeps subList in range.
        show(list, R.id.tvJY1, week.subList(0, Math.min(5, week.size())));
        refreshWhileLoading(s, list, R.id.tvJY1);
        ((Spinner) s.findViewById(R.id.spinner2)).setSelection(1, false);
        show(list, R.id.tvJY1, plans(1, 1));
        ((Spinner) s.findViewById(R.id.spinner2)).setSelection(0, false);
        show(list, R.id.tvJY1, week.subList(0, Math.min(5, week.size())));
        // On a Wednesday, for example, seven rows come as five and then two.
        stopAtEndTwice(list, week.size());
        show(list, R.id.tvJY1, week);
        ((Spinner) s.findViewById(R.id.spinner3)).setSelection(1, false);
        // Switching spinner3 lists this week's construction plans in place of procurement.
        show(list, R.id.tvJY1, plans(0, 0));
    }

    /** Lists the user's subscriptions by tab, the same after a refresh, the next page once at the end; narrows them by keyword and opens one. */
    @Test
    public void subscriptionsByTabAndKeyword() {
        signInBidder();
        AppWDDYActivity s = open(AppWDDYActivity.class);
        RecyclerView list = s.findViewById(R.id.recyclerView);
        HashSet<String> zfcg = new HashSet<>(asList("一中教学设备采购招标公告", "市立医院CT机采购招标公告", "交通监控设备采购招标公告"));
        // This is compared as a set, so the first tab's row order is not asserted.
        until("zfcg", () -> new HashSet<>(rows(list, R.id.title4)).equals(zfcg));
        settle();
        // Counting after settle shows that no rows were added later.
        assertEquals(3, list.getAdapter().getItemCount());
        s.findViewById(R.id.bn_jsgc).performClick();
        until("jsgc page 1", () -> list.getAdapter().getItemCount() == 10);
        assertEquals("雨污分流工程招标公告", rows(list, R.id.title4).get(0));
        refreshWhileLoading(s, list, R.id.title4);
        // There are 11 rows in all: a page of 10 and one more.
        stopAtEndTwice(list, 11);
        assertEquals(11, new HashSet<>(rows(list, R.id.title4)).size());
        enter(s.findViewById(R.id.etSearch), "崂山");
        show(list, R.id.title4, asList("崂山安置房工程招标公告"));
        tap(list, 0);
        // The subscription opens as a trading notice with bCodeClass 0 for this tab and showPDF 1.
        assertEquals(".HtmlDescActivity gcjs-003 4 2003 0 0 1", extras(shadowOf(s).getNextStartedActivity(),
                "itemGuid", "classId", "itemId", "typeId", "bCodeClass", "showPDF"));
    }

    /** Counts the user's flows per type for both classes, whichever tab is tapped before they arrive; a count opens that type's list. */
    @Test
    public void flowCountsByTypeOpenTheirProjects() {
        signInBidder();
        // Only create is run, so the tab can be tapped before the counts arrive.
        AppWDJBActivity s = Robolectric.buildActivity(AppWDJBActivity.class).create().get();
        ListView lv = s.getListView();
        // 建设工程 is tapped before any data arrives, yet the list must settle on the three class-0
        // types, not the four class-1 ones.
        s.findViewById(R.id.bn_jsgc).performClick();
        until("class 0 first", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == 3);
        s.findViewById(R.id.bn_zfcg).performClick();
        until("class 1", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == 4);
        assertEquals(asList("项目登记", "采购文件备案", "开标评标", "中标公示"), rows(lv, R.id.tvItemTitle));
        assertEquals(asList("已完成(1)", "已完成(12)", "已完成(0)", "已完成(0)"), rows(lv, R.id.bn_done));
        assertEquals(asList("未完成(0)", "未完成(1)", "未完成(1)", "未完成(0)"), rows(lv, R.id.bn_doing));
        // getView builds row 1 afresh to reach its done button. The click opens class 1, flowType
        // 2 and the completed flows.
        lv.getAdapter().getView(1, null, lv).findViewById(R.id.bn_done).performClick();
        assertEquals(".AppWDJBListActivity 1 2 1",
                extras(shadowOf(s).getNextStartedActivity(), "bcodeClass", "flowType", "isCompleted"));
        s.findViewById(R.id.bn_jsgc).performClick();
        until("class 0", () -> rows(lv, R.id.tvItemTitle).equals(asList("项目登记", "招标文件备案", "开标评标")));
        assertEquals(asList("已完成(1)", "已完成(0)", "已完成(0)"), rows(lv, R.id.bn_done));
        assertEquals(asList("未完成(0)", "未完成(1)", "未完成(0)"), rows(lv, R.id.bn_doing));
    }

    /** Lists a flow's projects ten a page, the same after a refresh, the next page once at the end; a row opens the notice. */
    @Test
    public void flowProjectsPageByTen() {
        signInBidder();
        AppWDJBListActivity s = open(AppWDJBListActivity.class, "bcodeClass", 1, "flowType", 2, "isCompleted", 1);
        RecyclerView list = s.findViewById(R.id.recyclerView);
        until("page 1", () -> list.getAdapter().getItemCount() == 10);
        assertEquals("一中教学设备采购招标公告", rows(list, R.id.title4).get(0));
        refreshWhileLoading(s, list, R.id.title4);
        stopAtEndTwice(list, 12);
        // The second page holds the last two projects.
        assertEquals(asList("检测试剂采购招标公告", "场馆维护采购招标公告"), rows(list, R.id.title4).subList(10, 12));
        tap(list, 11);
        assertEquals(".HtmlDescActivity zfcg-012 1 1012 0",
                extras(shadowOf(s).getNextStartedActivity(), "itemGuid", "classId", "itemId", "typeId"));
    }

    /** The flow screens are titled 我的经办 for managers and 我的交易 for bidders. */
    @Test
    public void flowTitlesFollowTheUserKind() {
        signInManager();
        // Signing in again between opens is enough for both screens to pick up the new kind.
        assertEquals("我的经办", text(open(AppWDJBActivity.class), R.id.tvTitle));
        assertEquals("我的经办", text(open(AppWDJBListActivity.class), R.id.tvTitle));
        signInBidder();
        assertEquals("我的交易", text(open(AppWDJBActivity.class), R.id.tvTitle));
        assertEquals("我的交易", text(open(AppWDJBListActivity.class), R.id.tvTitle));
        // Lets any work these screens started finish before the test ends.
        settle();
    }

    /** Lists the user's messages ten a page, the same after a refresh, the next page once at the end; a row opens its notice. */
    @Test
    public void messagesPageByTenAndOpenTheirNotice() {
        signInBidder();
        AppXTXXActivity s = open(AppXTXXActivity.class);
        RecyclerView list = s.findViewById(R.id.recyclerView);
        until("page 1", () -> list.getAdapter().getItemCount() == 10);
        refreshWhileLoading(s, list, R.id.tvContent);
        // The first row's date is today at 08:00, built from LocalDate.now so the check holds on
        // any day.
        assertEquals("春节期间交易安排 请查看第1条提醒。 " + LocalDate.now() + " 08:00", rows(list, R.id.tvContentTitle).get(0)
                + " " + rows(list, R.id.tvContent).get(0) + " " + rows(list, R.id.tvDate).get(0));
        stopAtEndTwice(list, 12);
        assertEquals("请查看第12条提醒。", rows(list, R.id.tvContent).get(11));
        tap(list, 11);
        // Row 11 opens notice cent-04, identified only by its guid.
        assertEquals(".HtmlDescActivity cent-04", extras(shadowOf(s).getNextStartedActivity(), "itemGuid"));
    }

    /** Opens one message by its guid, as a push would. */
    @Test
    public void pushedMessageShowsTitleAndText() {
        // Only the guid is passed, as a push would pass it, so the title and text must come from
        // the server.
        OpenMsgActivity s = open(OpenMsgActivity.class, "msgGuid", "msg-02");
        until("message", () -> !text(s, R.id.tvContent).isEmpty());
        assertEquals("启用新版电子交易系统 请查看第2条提醒。", text(s, R.id.tvTitle1) + " " + text(s, R.id.tvContent));
    }
}
