/*
 * Pairs two string identifiers, bid and filePOrB, in a Serializable bean; both stay null until the
 * two-argument constructor or the setters assign them, and neither is checked.
 */
package com.zennonia.entity.param;

import java.io.Serializable;

public class ZTBGetztbFileDownLoadParams implements Serializable {
    private String bid;
    private String filePOrB;

    public ZTBGetztbFileDownLoadParams() {
    }

    public ZTBGetztbFileDownLoadParams(String bid, String filePOrB) {
        this.bid = bid;
        this.filePOrB = filePOrB;
    }

    public String getBid() {
        return bid;
    }

    public void setBid(String bid) {
        this.bid = bid;
    }

    public String getFilePOrB() {
        return filePOrB;
    }

    public void setFilePOrB(String filePOrB) {
        this.filePOrB = filePOrB;
    }

}
