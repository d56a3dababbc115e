/*
 * Carries the same user GUID, user_kind and bcodeClass values as FlowGetFlowProjectParams, but
 * with no filters, paging or keyword; the empty constructor leaves the ints at 0 and userGuid
 * null.
 */
package com.zennonia.entity.param;

import java.io.Serializable;

public class FlowGetFlowStateParams implements Serializable {
    private String userGuid;
    private int user_kind;
    private int bcodeClass;

    public FlowGetFlowStateParams() {
    }

    public FlowGetFlowStateParams(String userGuid, int user_kind, int bcodeClass) {
        this.userGuid = userGuid;
        this.user_kind = user_kind;
        this.bcodeClass = bcodeClass;
    }

    public String getUserGuid() {
        return userGuid;
    }

    public void setUserGuid(String userGuid) {
        this.userGuid = userGuid;
    }

    /**
     * As in FlowGetFlowProjectParams, the underscore stays in the accessor names.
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

}
