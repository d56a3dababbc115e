/*
 * Holds the identifiers for one detail request: an int id, a String classId, a guid, an int typeId
 * and an int userId. classId is a String here, while SearchActivity sends classId between screens
 * as an int extra, so a caller converts between the two. The no-argument constructor leaves id,
 * typeId and userId at 0 and both strings null. Nothing is validated.
 */
package com.zennonia.entity.param;

import java.io.Serializable;

public class ZTBGetHtmlDescParams implements Serializable {
    private int id;
    private String classId;
    private String guid;
    private int typeId;
    private int userId;

    public ZTBGetHtmlDescParams() {
    }

    public ZTBGetHtmlDescParams(int id, String classId, String guid, int typeId, int userId) {
        this.id = id;
        this.classId = classId;
        this.guid = guid;
        this.typeId = typeId;
        this.userId = userId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
