package com.velneza.businesscard.data;

/**
 * Asks for all friend cards of user uId.
 */
public class GetAllCardParam {

    private String uId;

    public void setuId(String uId) {
        this.uId = uId;
    }
}
