package com.velneza.businesscard.data;

/**
 * Text m sent by user uId.
 */
public class SendSmsParam {

    private String m;
    private String uId;

    public void setM(String m) {
        this.m = m;
    }

    public void setuId(String uId) {
        this.uId = uId;
    }
}
