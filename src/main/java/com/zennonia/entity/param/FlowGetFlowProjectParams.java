/*
 * Holds the values for one project query as a mutable Serializable bean: a user GUID string,
 * integer filters, paging numbers and a keyword. Callers either pass everything to the full
 * constructor or start from the empty one and use setters; nothing is checked or derived.
 */
package com.zennonia.entity.param;

import java.io.Serializable;

public class FlowGetFlowProjectParams implements Serializable {
    private String userGuid;
    private int user_kind;
    private int bcodeClass;
    private int flowType;
    private int isCompleted;
    private int pageIndex;
    private int pageSize;
    private String keyword;

    /**
     * Leaves every int at 0 and both strings null until setters run, so a caller that skips
     * setPageSize gets 0 back from getPageSize.
     */
    public FlowGetFlowProjectParams() {
    }

    /**
     * The six ints are positional, so swapping pageIndex and pageSize, or any two filters, still
     * compiles; pass them in field order.
     */
    public FlowGetFlowProjectParams(String userGuid, int user_kind, int bcodeClass, int flowType,
                                    int isCompleted, int pageIndex, int pageSize, String keyword) {
        this.userGuid = userGuid;
        this.user_kind = user_kind;
        this.bcodeClass = bcodeClass;
        this.flowType = flowType;
        this.isCompleted = isCompleted;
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

    /**
     * The accessor names keep the underscore, so under JavaBeans rules the property is user_kind
     * rather than userKind.
     */
    public int getUser_kind() {
        return user_kind;
    }

    public void setUser_kind(int user_kind) {
        this.user_kind = user_kind;
    }

    public int getBcodeClass() {
        return bcodeClass;
    }

    public void setBcodeClass(int bcodeClass) {
        this.bcodeClass = bcodeClass;
    }

    public int getFlowType() {
        return flowType;
    }

    public void setFlowType(int flowType) {
        this.flowType = flowType;
    }

    public int getIsCompleted() {
        return isCompleted;
    }

    public void setIsCompleted(int isCompleted) {
        this.isCompleted = isCompleted;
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
