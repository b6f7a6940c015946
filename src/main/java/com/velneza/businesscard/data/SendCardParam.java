/*
 * Holds the values for a send-card request: BAUserId, MingPianId, a MingPian string and two
 * strings named X and Y. All are null by default except MingPian.
 */
package com.velneza.businesscard.data;

public class SendCardParam {

    private String BAUserId;
    private String MingPianId;
    private String X;
    private String Y;

    public String getX() {
        return X;
    }

    public void setX(String x) {
        X = x;
    }

    public String getY() {
        return Y;
    }

    public void setY(String y) {
        Y = y;
    }

    public String getBAUserId() {
        return BAUserId;
    }

    public void setBAUserId(String BAUserId) {
        this.BAUserId = BAUserId;
    }

    public String getMingPianId() {
        return MingPianId;
    }

    public void setMingPianId(String mingPianId) {
        MingPianId = mingPianId;
    }

    /**
     * Starts as "{}", the text of an empty JSON object, so an unset instance reads as an empty
     * object rather than null. No check is made that a new value is valid JSON.
     */
    private String MingPian = "{}";

    public String getMingPian() {
        return MingPian;
    }

    public void setMingPian(String mingPian) {
        MingPian = mingPian;
    }


}
