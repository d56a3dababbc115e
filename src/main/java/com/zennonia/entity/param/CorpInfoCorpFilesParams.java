/*
 * Carries a guid and a paging position as a plain serializable bean. The no-argument constructor
 * leaves guid null and pageIndex and pageSize at 0 until the setters run. The full constructor
 * takes guid first, then index, then size. Nothing is validated, so zero or negative pages pass
 * through unchanged.
 */
package com.zennonia.entity.param;

import java.io.Serializable;

public class CorpInfoCorpFilesParams implements Serializable {
    private String guid;
    private int pageIndex;
    private int pageSize;

    public CorpInfoCorpFilesParams() {
    }

    public CorpInfoCorpFilesParams(String guid, int pageIndex, int pageSize) {
        this.guid = guid;
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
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
}
