package com.zennonia.qdbids;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TradingListsTest extends ScreenTest {

    private static RecyclerView opened(android.app.Activity screen) {
        final RecyclerView list = screen.findViewById(R.id.recyclerView);
        // Each spinner starts a load as the screen opens: wait until the count holds, then each row is there once.
        int[] seen = {-1, 0};
        until("first rows", () -> {
            int count = list.getAdapter().getItemCount();
            seen[1] = count == seen[0] ? seen[1] + 1 : 0;
            seen[0] = count;
            return count > 0 && seen[1] >= 12;
        });
        assertEquals(list.getAdapter().getItemCount(), rows(list, R.id.title4).stream().distinct().count());
        return list;
    }

    /** Chooses the spinner item and waits for the list to hold that many rows. */
    private static void choose(android.app.Activity screen, int spinner, int position, int rows) {
        ((Spinner) screen.findViewById(spinner)).setSelection(position, false);
        shows(screen, rows);
    }

    /** Types the keyword into the search box, presses Enter once and waits for that many rows. */
    private static void search(android.app.Activity screen, String keyword, int rows) {
        enter(screen.findViewById(R.id.etSearch), keyword);
        shows(screen, rows);
    }

    private static void shows(android.app.Activity screen, int rows) {
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        until(rows + " rows", () -> list.getAdapter().getItemCount() == rows);
        settle();
        assertEquals(rows, list.getAdapter().getItemCount());
    }

    /** 政府采购: a notice type shows its notices, again after a refresh; a row opens the notice with its ids. */
    @Test
    public void procurementList() {
        ZFCGListActivity screen = open(ZFCGListActivity.class);
        RecyclerView list = opened(screen);
        assertEquals(20, list.getAdapter().getItemCount());
        refreshWhileLoading(screen, list, R.id.title4);
        choose(screen, R.id.spinner1, 1, 1);
        assertEquals(Collections.singletonList("水质监测采购变更公告"), rows(list, R.id.title4));
        choose(screen, R.id.spinner1, 0, 20);
        assertEquals("一中教学设备采购招标公告", rows(list, R.id.title4).get(0));
        assertTrue(rows(list, R.id.price4).get(0).startsWith("发布时间:"));
        tap(list, 0);
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals("zfcg-001", detail.getStringExtra("itemGuid"));
        assertEquals(1001, detail.getIntExtra("itemId", 0));
        assertEquals(2, detail.getIntExtra("classId", 0));
        assertEquals(1, detail.getIntExtra("bCodeClass", -1));
        assertEquals(1, detail.getIntExtra("showPDF", 0));
        choose(screen, R.id.spinner1, 2, 1);
        tap(list, 0);
        assertFalse(shadowOf(screen).getNextStartedActivity().hasExtra("showPDF"));
    }

    /** Each filter of 政府采购 narrows the list, Enter in the search box too, and 不限 lifts it. */
    @Test
    public void procurementFilters() {
        ZFCGListActivity screen = open(ZFCGListActivity.class);
        RecyclerView list = opened(screen);
        choose(screen, R.id.spinner2, 2, 4);
        choose(screen, R.id.spinner2, 0, 20);
        choose(screen, R.id.spinner3, 1, 5);
        choose(screen, R.id.spinner3, 0, 20);
        choose(screen, R.id.spinner4, 1, 3);
        choose(screen, R.id.spinner4, 0, 20);
        search(screen, "设备", 3);
        assertEquals(3, rows(list, R.id.title4).stream().distinct().count());
        EditText search = screen.findViewById(R.id.etSearch);
        search.setText("家具");
        search.onEditorAction(EditorInfo.IME_ACTION_DONE);
        until("search", () -> list.getAdapter().getItemCount() == 1);
        assertEquals(Collections.singletonList("办公家具采购招标公告"), rows(list, R.id.title4));
    }

    /** Coming to rest at the end of a full page, twice before the next one is there, brings that page after it once. */
    @Test
    public void scrollingToTheEndBringsTheNextPage() {
        ZFCGListActivity screen = open(ZFCGListActivity.class);
        RecyclerView list = opened(screen);
        choose(screen, R.id.spinner3, 5, 20);
        stopAtEndTwice(list, 22);
        assertEquals(22, rows(list, R.id.title4).stream().distinct().count());
    }

    /** 工程建设: the construction notices, again after a refresh, narrowed by the search box; a row opens its notice. */
    @Test
    public void constructionList() {
        GCJSListActivity screen = open(GCJSListActivity.class);
        RecyclerView list = opened(screen);
        refreshWhileLoading(screen, list, R.id.title4);
        choose(screen, R.id.spinner3, 5, 20);
        assertTrue(rows(list, R.id.title4).stream().allMatch(t -> t.endsWith("工程招标公告")));
        search(screen, "档案馆", 1);
        assertEquals(Collections.singletonList("档案馆新馆工程招标公告"), rows(list, R.id.title4));
        tap(list, 0);
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals("gcjs-022", detail.getStringExtra("itemGuid"));
        assertEquals(0, detail.getIntExtra("bCodeClass", -1));
    }

    /** 工程建设's notice types and industries, and 不限 of region, time and industry, each give their rows. */
    @Test
    public void constructionFilters() {
        GCJSListActivity screen = open(GCJSListActivity.class);
        RecyclerView list = opened(screen);
        choose(screen, R.id.spinner1, 1, 1);
        assertEquals(Collections.singletonList("消防站工程资格预审公告"), rows(list, R.id.title4));
        choose(screen, R.id.spinner1, 3, 1);
        assertEquals(Collections.singletonList("地铁出入口工程废标公告"), rows(list, R.id.title4));
        choose(screen, R.id.spinner1, 0, 20);
        choose(screen, R.id.spinner1, 2, 1);
        assertEquals(Collections.singletonList("市北道路改造工程中标公告"), rows(list, R.id.title4));
        choose(screen, R.id.spinner1, 0, 20);
        choose(screen, R.id.spinner2, 5, 4);
        choose(screen, R.id.spinner2, 0, 20);
        choose(screen, R.id.spinner3, 4, 16);
        choose(screen, R.id.spinner3, 0, 20);
        choose(screen, R.id.spinner4, 2, 3);
        assertEquals(Arrays.asList("滨海步道工程招标公告", "医院门诊楼工程招标公告", "消防站工程招标公告"), rows(list, R.id.title4));
        choose(screen, R.id.spinner4, 0, 20);
        assertTrue(rows(list, R.id.title4).stream().allMatch(t -> t.endsWith("工程招标公告")));
    }

    /** 土地出让: all land notices, again after a refresh, each tab its own, Enter in the search box narrows; a row opens it. */
    @Test
    public void landListWithItsTwoTabs() {
        TDCRListActivity screen = open(TDCRListActivity.class);
        RecyclerView list = opened(screen);
        assertEquals(6, list.getAdapter().getItemCount());
        refreshWhileLoading(screen, list, R.id.title4);
        screen.findViewById(R.id.bn_zfcg).performClick();
        until("tab 1", () -> list.getAdapter().getItemCount() == 3);
        assertEquals(Arrays.asList("崂山区LS0101地块国有建设用地使用权挂牌出让公告", "城阳区CY0203地块挂牌出让公告",
                "李沧区LC0305地块拍卖出让公告"), rows(list, R.id.title4));
        screen.findViewById(R.id.bn_jsgc).performClick();
        until("tab 2", () -> list.getAdapter().getItemCount() == 3 && rows(list, R.id.title4).get(0).endsWith("公示"));
        assertTrue(rows(list, R.id.title4).stream().allMatch(t -> t.endsWith("出让结果公示")));
        enter(screen.findViewById(R.id.etSearch), "崂山");
        until("search", () -> list.getAdapter().getItemCount() == 1);
        assertEquals(Collections.singletonList("崂山区LS0099地块出让结果公示"), rows(list, R.id.title4));
        tap(list, 0);
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals("land-05", detail.getStringExtra("itemGuid"));
        assertEquals(2, detail.getIntExtra("typeId", 0));
    }

    /** ListViewInfoActivity shows the first page of the channel it is given. */
    @Test
    public void listViewInfoForAChannel() {
        List<String> expected = Arrays.asList("4 市属国有企业闲置车辆转让公告", "3 崂山区LS0101地块国有建设用地使用权挂牌出让公告",
                "20 一中教学设备采购招标公告", "20 ");
        String[] channels = {"cqjy", "tdcr", "zfcg", "gcjs"};
        for (int i = 0; i < channels.length; i++) {
            ListViewInfoActivity screen = open(ListViewInfoActivity.class, "channel", channels[i]);
            ListView list = screen.getListView();
            until(channels[i], () -> list.getAdapter() != null);
            List<String> titles = rows(list, R.id.title4);
            assertTrue(expected.get(i), (titles.size() + " " + titles.get(0)).startsWith(expected.get(i)));
            assertTrue(rows(list, R.id.price4).get(0).startsWith("发布时间: "));
        }
    }
}
