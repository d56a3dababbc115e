/*
 * Exercises the company list, details and files screens through ScreenTest's helpers. Each test
 * waits with until for every background load before it checks the rows, the extras of the screens
 * that were started and the bytes the PDF viewer receives.
 */
package com.zennonia.qdbids;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.PDFView;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CompanyTest extends ScreenTest {

    /** 主体信息: 20 companies a page, the same after a refresh, the next page once at the end, a keyword narrows, a row opens it. */
    @Test
    public void companies() {
        ZTXXListActivity screen = open(ZTXXListActivity.class);
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        until("first page", () -> list.getAdapter().getItemCount() == 20);
        assertEquals("法人代码:913702000000123457", rows(list, R.id.price4).get(0));
        refreshWhileLoading(screen, list, R.id.title4);
        // 23 rows means page 1's 20 plus 3 on page 2; since 23 is not 2 * 20, a second stop at the
        // end must not request page 3.
        stopAtEndTwice(list, 23);
        // Duplicate titles here would mean a page had been appended twice, for example by a reply
        // from before the refresh.
        assertEquals(23, rows(list, R.id.title4).stream().distinct().count());
        enter(screen.findViewById(R.id.etSearch), "海达");
        // The keyword leaves one company, so the search must have replaced the earlier 23 rows
        // rather than added to them.
        until("search", () -> list.getAdapter().getItemCount() == 1);
        assertEquals(Collections.singletonList("海达信息技术有限公司"), rows(list, R.id.title4));
        tap(list, 0);
        Intent details = shadowOf(screen).getNextStartedActivity();
        assertEquals(ZTXXDetailsActivity.class.getName(), details.getComponent().getClassName());
        // corp-02 is that company's guid, carried from its row map into the itemGuid extra.
        assertEquals("corp-02", details.getStringExtra("itemGuid"));
    }

    /** A company's details fill their rows; the files row opens the company's files. */
    @Test
    public void companyDetails() {
        ZTXXDetailsActivity screen = open(ZTXXDetailsActivity.class, "itemGuid", "corp-01");
        TextView name = screen.findViewById(R.id.tvItem1);
        until("details", () -> name.getText().length() > 0);
        assertEquals("法人名称：恒信建设集团有限公司", name.getText().toString());
        assertEquals("注册资金：1000万元", ((TextView) screen.findViewById(R.id.tvItem4)).getText().toString());
        assertEquals("青岛恒信建设集团有限公司成立于2006年，主要从事相关业务。",
                ((TextView) screen.findViewById(R.id.tvItem12)).getText().toString());
        screen.findViewById(R.id.tvItem18).performClick();
        Intent files = shadowOf(screen).getNextStartedActivity();
        assertEquals(ZTXXFilesActivity.class.getName(), files.getComponent().getClassName());
        assertEquals("corp-01", files.getStringExtra("itemGuid"));
    }

    /** A company's files by name and date, the same after a refresh; a tap shows the file that the server serves. */
    @Test
    public void companyFiles() {
        ZTXXFilesActivity screen = open(ZTXXFilesActivity.class, "itemGuid", "corp-01");
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        until("files", () -> list.getAdapter().getItemCount() == 3);
        assertEquals(Arrays.asList("安全生产许可证", "资质证书", "营业执照"), rows(list, R.id.title4));
        assertTrue(rows(list, R.id.price4).get(0).startsWith("上传时间:"));
        refreshWhileLoading(screen, list, R.id.title4);
        // Position 2 is 营业执照, the third title asserted above, so the extras checked below must
        // belong to that file.
        tap(list, 2);
        ShowPDFActivity pdf = follow(screen);
        assertEquals("CORP01-1", pdf.getIntent().getStringExtra("bid"));
        assertEquals("P", pdf.getIntent().getStringExtra("filePorB"));
        assertEquals("营业执照", pdf.getIntent().getStringExtra("bidName"));
        PDFView view = pdf.findViewById(R.id.pdfView);
        // PDFView keeps the loaded bytes in a private field named document, which is read by
        // reflection; the wait ends once that field is set.
        until("document", () -> ReflectionHelpers.getField(view, "document") != null);
        String document = new String((byte[]) ReflectionHelpers.getField(view, "document"));
        // Every PDF file begins with %PDF; the contains check tells this file apart from the
        // others.
        assertTrue(document.startsWith("%PDF") && document.contains("yyzz"));
    }
}
