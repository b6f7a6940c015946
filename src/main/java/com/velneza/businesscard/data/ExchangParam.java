package com.velneza.businesscard.data;

/**
 * Asks for the series of one business; uId holds the business id.
 */
public class ExchangParam {

    private String uId;

    public void setuId(String uId) {
        this.uId = uId;
    }
}
