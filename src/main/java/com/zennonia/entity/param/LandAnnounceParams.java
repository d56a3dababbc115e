/*
 * Holds an int flag, a page index, a page size and a keyword for one paged request. The
 * four-argument constructor takes them in that order, and three of them are ints side by side, so
 * swapped arguments still compile. After the no-argument constructor, every int is 0 and the
 * keyword is null until set. No value is checked or normalised.
 */
package com.zennonia.entity.param;

import java.io.Serializable;

public class LandAnnounceParams implements Serializable {
    private int flag;
    private int pageIndex;
    private int pageSize;
    private String keyword;

    public LandAnnounceParams() {
    }

    public LandAnnounceParams(int flag, int pageIndex, int pageSize, String keyword) {
        this.flag = flag;
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
        this.keyword = keyword;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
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
