/*
 * An ORMLite row for one received message. Callers fill it through the setters, and the list reads
 * back content, type and time through the getters. The id is the primary key, so it must be unique
 * within the table.
 */
package com.velneza.businesscard.db.data;

import com.velneza.businesscard.db.dao.MessageDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One message shown in the message list, stored per user id.
 */
@DatabaseTable(daoClass = MessageDao.class, tableName = "Message")
public class Message {

    @DatabaseField(id = true)
    private String id; // 消息ID

    @DatabaseField
    private String UserId; // 用户ID

    @DatabaseField
    private String Context; // 消息内容

    /**
     * "0" friend, "1" system, "3" card message.
     */
    @DatabaseField
    private String MessageType; // 消息类型

    @DatabaseField
    private boolean Read; // 是否已读

    /**
     * Stored as text exactly as the caller passes it, with no parsing or formatting here.
     */
    @DatabaseField
    private String time; // 接收时间

    @DatabaseField
    private String CardName; // 发送者

    @DatabaseField
    private String CardId; // 名片ID

    public void setId(String id) {
        this.id = id;
    }

    public void setUserId(String userId) {
        UserId = userId;
    }

    public String getContext() {
        return Context;
    }

    public void setContext(String context) {
        Context = context;
    }

    /**
     * Returns the raw code string, so callers compare it against the code values listed on the
     * field.
     */
    public String getMessageType() {
        return MessageType;
    }

    public void setMessageType(String messageType) {
        MessageType = messageType;
    }

    public void setRead(boolean read) {
        Read = read;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setCardName(String cardName) {
        CardName = cardName;
    }

    public void setCardId(String cardId) {
        CardId = cardId;
    }
}
