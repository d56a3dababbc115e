/*
 * Collects the filters and paging for one list query in a Serializable bean: two ints, five
 * strings, a page index and size, and a keyword. Values go in through the ten-argument constructor
 * or the setters and come back unchanged through the getters; no field is validated or defaulted
 * beyond Java's 0 and null.
 */
package com.zennonia.entity.param;

import java.io.Serializable;

public class ZTBIndexParams implements Serializable {
    private int bCodeClass;
    private int flag;
    private String sltDay;
    private String sltCity;
    private String zczbflag;
    private String slClassId;
    private String dogId;
    private int pageIndex;
    private int pageSize;
    private String keyword;

    public ZTBIndexParams() {
    }

    /**
     * Five String parameters run back to back from sltDay to dogId, so a mixed-up order still
     * compiles; match the field order when calling.
     */
    public ZTBIndexParams(int bCodeClass, int flag, String sltDay, String sltCity, String zczbflag,
                          String slClassId, String dogId, int pageIndex, int pageSize, String keyword) {
        this.bCodeClass = bCodeClass;
        this.flag = flag;
        this.sltDay = sltDay;
        this.sltCity = sltCity;
        this.zczbflag = zczbflag;
        this.slClassId = slClassId;
        this.dogId = dogId;
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
        this.keyword = keyword;
    }

    /**
     * The lower-case b in getbCodeClass and setbCodeClass gives the JavaBeans property name
     * bCodeClass; renaming them to getBCodeClass would change that name to BCodeClass.
     */
    public int getbCodeClass() {
        return bCodeClass;
    }

    public void setbCodeClass(int bCodeClass) {
        this.bCodeClass = bCodeClass;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public String getSltDay() {
        return sltDay;
    }

    public void setSltDay(String sltDay) {
        this.sltDay = sltDay;
    }

    public String getSltCity() {
        return sltCity;
    }

    public void setSltCity(String sltCity) {
        this.sltCity = sltCity;
    }

    public String getZczbflag() {
        return zczbflag;
    }

    public void setZczbflag(String zczbflag) {
        this.zczbflag = zczbflag;
    }

    public String getSlClassId() {
        return slClassId;
    }

    public void setSlClassId(String slClassId) {
        this.slClassId = slClassId;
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

    public String getDogId() {
        return dogId;
    }

    public void setDogId(String dogId) {
        this.dogId = dogId;
    }
}
