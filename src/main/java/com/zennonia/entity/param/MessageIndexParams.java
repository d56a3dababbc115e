/*
 * Groups a user guid with a page index, a page size and a keyword for a paged, per-user request.
 * The constructor order is userGuid, pageIndex, pageSize, keyword. The two adjacent ints can be
 * swapped without a compile error, so callers must keep that order. The no-argument constructor
 * leaves both strings null and both ints 0. Setters store values unchanged, with no validation.
 */
package com.zennonia.entity.param;

import java.io.Serializable;

public class MessageIndexParams implements Serializable {
    private String userGuid;
    private int pageIndex;
    private int pageSize;
    private String keyword;

    public MessageIndexParams() {
    }

    public MessageIndexParams(String userGuid, int pageIndex, int pageSize, String keyword) {
        this.userGuid = userGuid;
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
        this.keyword = keyword;
    }

    public String getUserGuid() {
        return userGuid;
    }

    public void setUserGuid(String userGuid) {
        this.userGuid = userGuid;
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
