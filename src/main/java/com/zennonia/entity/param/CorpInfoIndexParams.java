/*
 * Bundles a page index, a page size and a search keyword for a paged keyword query. The full
 * constructor puts the two ints first and the keyword last. The no-argument constructor leaves the
 * keyword null rather than empty. Each setter stores its value as given, with no check.
 */
package com.zennonia.entity.param;

import java.io.Serializable;

public class CorpInfoIndexParams implements Serializable {
    private int pageIndex;
    private int pageSize;
    private String keyword;

    public CorpInfoIndexParams() {
    }

    public CorpInfoIndexParams(int pageIndex, int pageSize, String keyword) {
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
        this.keyword = keyword;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
}
