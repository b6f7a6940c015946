package com.velneza.businesscard.data;

/**
 * Asks whether a card changed since modifyTime. Both fields stay null until set.
 */
public class GetServerDataParam {

    private String modifyTime;
    private String CardId;

    public void setModifyTime(String modifyTime) {
        this.modifyTime = modifyTime;
    }

    public void setCardId(String cardId) {
        CardId = cardId;
    }
}
