package com.velneza.businesscard.data;

/**
 * Adds the card CardId read from a QR code to the friends of uId.
 */
public class QRParam {

    private String uId;
    private String CardId;

    public void setuId(String uId) {
        this.uId = uId;
    }

    public void setCardId(String cardId) {
        CardId = cardId;
    }
}
