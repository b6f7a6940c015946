package com.velneza.businesscard.data;

/**
 * Accepts the card CardId that user oId sent to user uId.
 */
public class FriendCardParam {

    private String CardId;
    private String uId;
    private String oId;

    public void setCardId(String cardId) {
        CardId = cardId;
    }

    public void setuId(String uId) {
        this.uId = uId;
    }

    public void setoId(String oId) {
        this.oId = oId;
    }
}
