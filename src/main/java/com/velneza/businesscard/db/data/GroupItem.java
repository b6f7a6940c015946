package com.velneza.businesscard.db.data;

import com.velneza.businesscard.db.dao.GroupItemDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One contact inside a group of the signed-in user.
 */
@DatabaseTable(daoClass = GroupItemDao.class, tableName = "GroupItem")
public class GroupItem {

    /**
     * Built by the caller from user id, group id, name and number.
     */
    @DatabaseField(id = true)
    private String id; // 记录ID

    @DatabaseField
    private String groupId; // 分组ID

    @DatabaseField
    private String userId; // 用户ID

    @DatabaseField
    private String name; // 姓名

    @DatabaseField
    private String phone; // 电话号码

    @DatabaseField
    private String pinyin; // 姓名拼音

    /**
     * Not stored: only the selection state of the list.
     */
    private boolean check = false; // 是否选择

    public void setId(String id) {
        this.id = id;
    }

    public void setGroupid(String groupId) {
        this.groupId = groupId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
