/*
 * An immutable progress snapshot carried by MootUploaderEvent.
 */
package com.naver.plug.moot.sos.entity;

/**
 * percent -1 marks a count-only event; num/total -1 mean "not counted".
 */
public class ProgressInfo {
    public final int percent;
    public final int num;
    public final int total;

    /**
     * Values are stored as given; no range is checked.
     */
    public ProgressInfo(int percent, int num, int total) {
        this.percent = percent;
        this.num = num;
        this.total = total;
    }
}
