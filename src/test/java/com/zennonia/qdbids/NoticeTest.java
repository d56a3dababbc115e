/*
 * Robolectric tests drive the notice screens: the html detail and its buttons, the document list,
 * the viewer and download, the answers list, centre notices and search. Each test opens a screen
 * with intent extras given as name-value pairs and waits for the server's data to appear. It then
 * checks the row text, the toasts and the intents that taps start. Refreshing and paging are
 * checked through refreshWhileLoading and stopAtEndTwice. The html helper at the end returns the
 * markup the WebView was given. subscribeToggles points the qdbids.server property at an
 * unreachable address and restores the test server's port in a finally block, so later tests still
 * reach the server.
 */
package com.zennonia.qdbids;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NoticeTest extends ScreenTest {

    /** A trading notice shows its html, the subscribe state, and opens its documents and answers. */
    @Test
    public void noticeDetail() {
        signInBidder();
        // The trading notice gets all six extras. The 取消订阅 label shows that the signed-in bidder
        // already subscribes to zfcg-001.
        HtmlDescActivity s = open(HtmlDescActivity.class, "itemGuid", "zfcg-001", "typeId", 0, "bCodeClass", 1,
                "itemId", 1001, "classId", 2, "showPDF", 1);
        assertTrue(html(s).contains("一中教学设备采购招标公告"));
        assertEquals("取消订阅", ((Button) s.findViewById(R.id.fab3)).getText().toString());
        s.findViewById(R.id.fab1).performClick();
        Intent files = shadowOf(s).getNextStartedActivity();
        assertEquals(BidFileListActivity.class.getName(), files.getComponent().getClassName());
        assertEquals("zfcg-001", files.getStringExtra("itemGuid"));
        // classId comes back as a String even though it was passed in as the int 2, while itemId
        // stays an int.
        assertEquals("2", files.getStringExtra("classId"));
        assertEquals(1001, files.getIntExtra("itemId", 0));
        s.findViewById(R.id.fab2).performClick();
        Intent answers = shadowOf(s).getNextStartedActivity();
        assertEquals(BidAnswerListActivity.class.getName(), answers.getComponent().getClassName());
        assertEquals("zfcg-001", answers.getStringExtra("itemGuid"));
    }

    /** Centre and land notices show their html; without showPDF the buttons are gone. */
    @Test
    public void centreAndLandNoticesWithoutButtons() {
        // No showPDF extra is passed here, which is why btnBox must be GONE.
        HtmlDescActivity centre = open(HtmlDescActivity.class, "itemGuid", "cent-01", "typeId", 1);
        assertTrue(html(centre).contains("春节期间交易安排"));
        assertEquals(View.GONE, centre.findViewById(R.id.btnBox).getVisibility());
        HtmlDescActivity land = open(HtmlDescActivity.class, "itemGuid", "land-01", "typeId", 2);
        assertTrue(html(land).contains("崂山区LS0101地块国有建设用地使用权挂牌出让公告"));
    }

    /** Subscribing and unsubscribing toggle the label and report the server's message; with no server the label stays. */
    @Test
    public void subscribeToggles() {
        signInBidder();
        HtmlDescActivity s = open(HtmlDescActivity.class, "itemGuid", "zfcg-003", "typeId", 0, "bCodeClass", 1,
                "itemId", 1003, "classId", 4, "showPDF", 1);
        // Waits for the page to load before reading fab3, so that its label reflects the loaded
        // subscribe state.
        html(s);
        final Button fab3 = s.findViewById(R.id.fab3);
        assertEquals("订阅", fab3.getText().toString());
        fab3.performClick();
        until("subscribed", () -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("取消订阅", fab3.getText().toString());
        fab3.performClick();
        until("unsubscribed", () -> "取消收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("订阅", fab3.getText().toString());
        // Points requests at an address they cannot reach. The label must then stay 订阅, showing
        // that only a successful reply flips it.
        System.setProperty("qdbids.server", "http://127.0.0.1:1");
        try {
            fab3.performClick();
            // Lets the failed request finish before the label is checked.
            settle();
        } finally {
            // This runs even if the click throws, so the rest of the suite still talks to the test
            // server.
            System.setProperty("qdbids.server", "http://127.0.0.1:" + server.port());
        }
        assertEquals("订阅", fab3.getText().toString());
    }

    /** The notice's documents are listed by name, the same after a refresh; a tap opens the document. */
    @Test
    public void bidDocumentsList() {
        BidFileListActivity s = open(BidFileListActivity.class, "itemGuid", "zfcg-001", "classId", "2", "itemId", 1001);
        final RecyclerView list = s.findViewById(R.id.recyclerView);
        // zfcg-001 is expected to have exactly two documents.
        until("documents", () -> list.getAdapter().getItemCount() == 2);
        assertEquals(Arrays.asList("招标文件（采购需求）", "补充文件（评分细则）"), rows(list, R.id.title4));
        // Refreshing must leave the same two names in the same order.
        refreshWhileLoading(s, list, R.id.title4);
        // Row 1 is the supplementary file. Its intent carries the bid code, filePorB B and the
        // display name.
        tap(list, 1);
        Intent pdf = shadowOf(s).getNextStartedActivity();
        assertEquals(ShowPDFActivity.class.getName(), pdf.getComponent().getClassName());
        assertEquals("ZF001-B", pdf.getStringExtra("bid"));
        assertEquals("B", pdf.getStringExtra("filePorB"));
        assertEquals("补充文件（评分细则）", pdf.getStringExtra("bidName"));
    }

    /** The document view shows the bytes the server serves. */
    @Test
    public void documentView() {
        ShowPDFActivity s = open(ShowPDFActivity.class, "bid", "ZF001-B", "filePorB", "B", "bidName", "补充文件（评分细则）");
        final View pdfView = s.findViewById(R.id.pdfView);
        // The view keeps its bytes in a private field named document, and a non-null value means
        // the content has arrived.
        until("document", () -> ReflectionHelpers.getField(pdfView, "document") != null);
        byte[] doc = ReflectionHelpers.getField(pdfView, "document");
        // Only the first four bytes, the PDF header, are compared.
        assertEquals("%PDF", new String(doc, 0, 4));
    }

    /** Downloading queues the document, records its path beside earlier ones, and the file list shows it. */
    @Test
    public void documentDownloadListed() {
        SharedPreferences user = RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE);
        // An earlier path is preset to show that the download adds its path beside it rather than
        // replacing the set.
        user.edit().putStringSet("PDF_FILES", Collections.singleton("/old/earlier.pdf")).commit();
        ShowPDFActivity s = open(ShowPDFActivity.class, "bid", "ZF001-P", "filePorB", "P", "bidName", "招标文件（采购需求）");
        final View down = s.findViewById(R.id.BnSearch);
        down.performClick();
        DownloadManager dm = (DownloadManager) s.getSystemService(Context.DOWNLOAD_SERVICE);
        // The wait ends on the first queued request. settle then lets the rest of the work run, so
        // the count check below can show that no second request was made.
        until("download", () -> shadowOf(dm).getRequestCount() > 0);
        settle();
        assertEquals(View.GONE, down.getVisibility());
        assertEquals(1, shadowOf(dm).getRequestCount());
        // The URL is the server address plus /Files/ plus the bid code and .pdf, so ZF001-P gives
        // /Files/ZF001-P.pdf.
        assertEquals("http://127.0.0.1:" + server.port() + "/Files/ZF001-P.pdf",
                shadowOf(shadowOf(dm).getRequest(0)).getUri().toString());
        assertEquals("文件已开始下载,文件路径 /Download/ztbPDF", ShadowToast.getTextOfLatestToast());
        // The recorded path is named after the document's display name, not its bid code, and sits
        // in ztbPDF under the public Downloads directory.
        String path = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "ztbPDF/招标文件（采购需求）.pdf").getPath();
        assertEquals(new HashSet<>(Arrays.asList("/old/earlier.pdf", path)), user.getStringSet("PDF_FILES", null));
        // The file list shows only the file name of each stored path, including earlier.pdf, which
        // does not exist on disk.
        FileManageActivity files = open(FileManageActivity.class);
        assertEquals(new HashSet<>(Arrays.asList("earlier.pdf", "招标文件（采购需求）.pdf")),
                new HashSet<>(rows((ListView) files.findViewById(R.id.lvFiles), 0)));
    }

    /** Answers come 10 a page, the same after a refresh, the rest once at the end; a notice without answers shows a placeholder. */
    @Test
    public void answersList() {
        BidAnswerListActivity s = open(BidAnswerListActivity.class, "itemGuid", "zfcg-001");
        final RecyclerView list = s.findViewById(R.id.recyclerView);
        // The first page holds 10 answers.
        until("page 1", () -> list.getAdapter().getItemCount() == 10);
        assertEquals("投标人询问：保证金如何缴纳？", rows(list, R.id.tvContentTitle).get(0));
        refreshWhileLoading(s, list, R.id.tvContentTitle);
        // There are 12 answers in all: a page of 10 and then 2 more.
        stopAtEndTwice(list, 12);
        assertEquals(12, rows(list, R.id.tvContentTitle).size());
        assertEquals("投标人询问：可换项目经理吗？", rows(list, R.id.tvContentTitle).get(11));
        BidAnswerListActivity none = open(BidAnswerListActivity.class, "itemGuid", "zfcg-002");
        final RecyclerView empty = none.findViewById(R.id.recyclerView);
        // A notice with no answers gives one placeholder row rather than an empty list.
        until("placeholder", () -> empty.getAdapter().getItemCount() == 1);
        assertEquals(Collections.singletonList("暂无数据!"), rows(empty, R.id.tvContentTitle));
    }

    /** Centre notices by category, the same after a refresh, and keyword; a row opens its detail. */
    @Test
    public void centreNotices() {
        TZGGListActivity s = open(TZGGListActivity.class);
        final RecyclerView list = s.findViewById(R.id.recyclerView);
        until("通知公告", () -> rows(list, R.id.title4).equals(Arrays.asList("春节期间交易安排", "启用新版电子交易系统")));
        ((Spinner) s.findViewById(R.id.spinner1)).setSelection(1, false);
        until("市区动态", () -> rows(list, R.id.title4).equals(Arrays.asList("市北分中心系统升级", "李沧分中心业务培训")));
        refreshWhileLoading(s, list, R.id.title4);
        EditText box = s.findViewById(R.id.etSearch);
        // The keyword filters within the chosen category, 市区动态, leaving one of its two rows.
        enter(box, "李沧");
        until("keyword", () -> rows(list, R.id.title4).equals(Collections.singletonList("李沧分中心业务培训")));
        tap(list, 0);
        HtmlDescActivity detail = follow(s);
        // The detail is opened with the tapped row's guid.
        assertEquals("cent-08", detail.getIntent().getStringExtra("itemGuid"));
        assertTrue(html(detail).contains("李沧分中心业务培训"));
        enter(box, "无此公告");
        // This screen's placeholder is 暂无数据, without the exclamation mark that the answers list
        // uses.
        until("no match", () -> rows(list, R.id.title4).equals(Collections.singletonList("暂无数据")));
    }

    /** Search lists a keyword's notices of the chosen class; a row opens the notice. */
    @Test
    public void search() {
        SearchActivity s = open(SearchActivity.class);
        final RecyclerView list = s.findViewById(R.id.recyclerView);
        enter((EditText) s.findViewById(R.id.etSearch), "档案");
        until("政府采购", () -> rows(list, R.id.title4).equals(Collections.singletonList("档案数字化采购招标公告")));
        // bn_jsgc switches the class and reruns the same keyword, which yields a different single
        // notice.
        s.findViewById(R.id.bn_jsgc).performClick();
        until("建设工程", () -> rows(list, R.id.title4).equals(Collections.singletonList("档案馆新馆工程招标公告")));
        tap(list, 0);
        Intent i = shadowOf(s).getNextStartedActivity();
        assertEquals(HtmlDescActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("gcjs-022", i.getStringExtra("itemGuid"));
        // The result opens as a trading notice with typeId 0 and bCodeClass 0 for this class. The
        // row's id and class are passed, along with showPDF 1.
        assertEquals(0, i.getIntExtra("typeId", -1));
        assertEquals(0, i.getIntExtra("bCodeClass", -1));
        assertEquals(2022, i.getIntExtra("itemId", 0));
        assertEquals(5, i.getIntExtra("classId", 0));
        assertEquals(1, i.getIntExtra("showPDF", 0));
    }

    /** An empty keyword lists every 政府采购 notice, 20 a page, the same after a refresh, the rest once at the end. */
    @Test
    public void searchPagesOnScroll() {
        SearchActivity s = open(SearchActivity.class);
        final RecyclerView list = s.findViewById(R.id.recyclerView);
        enter((EditText) s.findViewById(R.id.etSearch), "");
        // With an empty keyword the first page holds 20 rows.
        until("page 1", () -> list.getAdapter().getItemCount() == 20);
        refreshWhileLoading(s, list, R.id.title4);
        stopAtEndTwice(list, 22);
        // 22 rows means a page of 20 plus 2 more. The distinct count shows that no row is repeated
        // across the two pages.
        assertEquals(22, rows(list, R.id.title4).stream().distinct().count());
        assertEquals("消毒设备采购招标公告", rows(list, R.id.title4).get(21));
    }

    /**
     * Waits until the WebView has been given data through loadDataWithBaseURL and returns that
     * markup, so callers can search it for a notice's title.
     */
    private static String html(HtmlDescActivity s) {
        final WebView view = s.findViewById(R.id.wvContent);
        until("html", () -> shadowOf(view).getLastLoadDataWithBaseURL() != null);
        return shadowOf(view).getLastLoadDataWithBaseURL().data;
    }
}
