package com.velneza.businesscard.data;

/**
 * Removes the card CardId from the friends of UserId.
 */
public class DeteleFriendCardParam {

    private String UserId;
    private String CardId;

    public void setUserId(String userId) {
        UserId = userId;
    }

    public void setCardId(String cardId) {
        CardId = cardId;
    }
}
