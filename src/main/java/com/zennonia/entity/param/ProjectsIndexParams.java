/*
 * Carries a multi-field filter plus paging for one query. It holds six strings and three ints:
 * projectName, corpName, zbzzxs, timeHorizon, bcode, areaCode, then pageIndex, pageSize and
 * keyword. No serialVersionUID is declared, so the runtime derives one from the class shape, and
 * adding, removing or retyping a field changes it. The no-argument constructor leaves every string
 * null and every int 0. Setters store values as given.
 */
package com.zennonia.entity.param;

import java.io.Serializable;

public class ProjectsIndexParams implements Serializable {
    private String projectName;
    private String corpName;
    private String zbzzxs;
    private String timeHorizon;
    private int bcode;
    private String areaCode;
    private int pageIndex;
    private int pageSize;
    private String keyword;

    public ProjectsIndexParams() {
    }

    /**
     * Arguments are positional: strings and ints are interleaved, and bcode is the only int before
     * the two paging ints. Reordering parameters here silently breaks any caller that passes
     * adjacent values of the same type.
     */
    public ProjectsIndexParams(String projectName, String corpName, String zbzzxs, String timeHorizon, int bcode, String areaCode, int pageIndex, int pageSize, String keyword) {
        this.projectName = projectName;
        this.corpName = corpName;
        this.zbzzxs = zbzzxs;
        this.timeHorizon = timeHorizon;
        this.bcode = bcode;
        this.areaCode = areaCode;
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
        this.keyword = keyword;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public String getCorpName() {
        return corpName;
    }

    public void setCorpName(String corpName) {
        this.corpName = corpName;
    }

    public String getZbzzxs() {
        return zbzzxs;
    }

    public void setZbzzxs(String zbzzxs) {
        this.zbzzxs = zbzzxs;
    }

    public String getTimeHorizon() {
        return timeHorizon;
    }

    public void setTimeHorizon(String timeHorizon) {
        this.timeHorizon = timeHorizon;
    }

    public int getBcode() {
        return bcode;
    }

    public void setBcode(int bcode) {
        this.bcode = bcode;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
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
