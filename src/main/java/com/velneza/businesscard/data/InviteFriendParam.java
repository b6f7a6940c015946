package com.velneza.businesscard.data;

/**
 * Invites a friend by name and mobile number; the reply's Message holds the link sent by SMS.
 */
public class InviteFriendParam {

    private String Name;
    private String Phone;

    public void setName(String name) {
        Name = name;
    }

    public void setPhone(String phone) {
        Phone = phone;
    }
}
