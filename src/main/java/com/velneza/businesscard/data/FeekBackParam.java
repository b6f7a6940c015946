/*
 * Write-only holder of one user's feedback text. Serialized with Gson, the keys are the field
 * names UserId and Messages.
 */
package com.velneza.businesscard.data;

/**
 * Feedback text of one user.
 */
public class FeekBackParam {

    private String UserId;
    private String Messages;

    public void setUserId(String userId) {
        UserId = userId;
    }

    public void setMessages(String messages) {
        Messages = messages;
    }
}
