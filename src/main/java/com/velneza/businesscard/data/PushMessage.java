package com.velneza.businesscard.data;

/**
 * Parsed by Gson from the JSON extra of a push notification. Tag "0" is a card request, "1"
 * its confirmation.
 */
public class PushMessage {

    private String CardId;
    private String Sender;
    private String Tag;

    public String getCardId() {
        return CardId;
    }

    public String getSender() {
        return Sender;
    }

    public String getTag() {
        return Tag;
    }
}
