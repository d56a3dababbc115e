/*
 * Pairs a guid with a page index, a page size and a keyword for one paged list request. The
 * constructor order is guid, pageIndex, pageSize, keyword. Because the two middle ints share a
 * type, a swap compiles silently. The no-argument form starts with null strings and zero ints, and
 * values are never validated.
 */
package com.zennonia.entity.param;

import java.io.Serializable;

public class ZTBGetAnswerListParams implements Serializable {
    private String guid;
    private int pageIndex;
    private int pageSize;
    private String keyword;

    public ZTBGetAnswerListParams() {
    }

    public ZTBGetAnswerListParams(String guid, int pageIndex, int pageSize, String keyword) {
        this.guid = guid;
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
        this.keyword = keyword;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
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
