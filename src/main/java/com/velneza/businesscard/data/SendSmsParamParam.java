/*
 * Holds a card id, a MingPian string, a phone number string and a sender id. Only MingPian has a
 * default.
 */
package com.velneza.businesscard.data;

public class SendSmsParamParam {

    private String MingPianId;

    public String getMingPianId() {
        return MingPianId;
    }

    public void setMingPianId(String mingPianId) {
        MingPianId = mingPianId;
    }

    /**
     * Starts as "{}", an empty JSON object in text form, so it reads as null only if a caller sets
     * it to null.
     */
    private String MingPian = "{}";

    public String getMingPian() {
        return MingPian;
    }

    public void setMingPian(String mingPian) {
        MingPian = mingPian;
    }

    private String teleNum;

    public String getTeleNum() {
        return teleNum;
    }

    public void setTeleNum(String teleNum) {
        this.teleNum = teleNum;
    }

     private  String sendUId;

    public String getSendUId() {
        return sendUId;
    }

    public void setSendUId(String sendUId) {
        this.sendUId = sendUId;
    }
}
