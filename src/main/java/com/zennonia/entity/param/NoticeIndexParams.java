/*
 * Holds a category string, an int flag, a page index, a page size and a keyword for one paged
 * request. The five-argument constructor takes them in that order. Three ints sit next to each
 * other, so a misordered call still compiles. With the no-argument constructor the strings start
 * null and the ints 0. Nothing here validates ranges or nulls.
 */
package com.zennonia.entity.param;

import java.io.Serializable;

public class NoticeIndexParams implements Serializable {
    private String category;
    private int flag;
    private int pageIndex;
    private int pageSize;
    private String keyword;

    public NoticeIndexParams() {
    }

    public NoticeIndexParams(String category, int flag, int pageIndex, int pageSize, String keyword) {
        this.category = category;
        this.flag = flag;
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
        this.keyword = keyword;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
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
