package com.velneza.businesscard.data;

/**
 * New password ps of user uId.
 */
public class ChangePassWordParam {

    private String uId;
    private String ps;

    public void setuId(String uId) {
        this.uId = uId;
    }

    public void setPs(String ps) {
        this.ps = ps;
    }
}
