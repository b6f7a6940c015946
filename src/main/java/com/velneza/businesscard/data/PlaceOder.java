/*
 * Write-only order record with seven string fields, each set through its own setter and never read
 * back in this class. Serialized with Gson, unset fields are left out because Gson skips nulls by
 * default, and each key is the field name exactly as written, starting with a capital letter.
 */
package com.velneza.businesscard.data;

/**
 * An order of one product. All fields stay null until set.
 */
public class PlaceOder {

    private String OrderId;
    private String OrderName;
    private String OrderCount;
    private String UserId;
    private String UserName;
    private String UserTel;
    private String Message;

    public void setOrderId(String orderId) {
        OrderId = orderId;
    }

    public void setOrderName(String orderName) {
        OrderName = orderName;
    }

    public void setOrderCount(String orderCount) {
        OrderCount = orderCount;
    }

    public void setUserId(String userId) {
        UserId = userId;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }

    public void setUserTel(String userTel) {
        UserTel = userTel;
    }

    public void setMessage(String message) {
        Message = message;
    }
}
