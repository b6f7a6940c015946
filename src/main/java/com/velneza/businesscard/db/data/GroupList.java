/*
 * An ORMLite row for one group, holding its id, owner's user id and display name. The id is the
 * table's primary key and has no generator here, so the caller must set it before the row is
 * stored.
 */
package com.velneza.businesscard.db.data;

import com.velneza.businesscard.db.dao.GroupListDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 分组: one group of the signed-in user.
 */
@DatabaseTable(daoClass = GroupListDao.class, tableName = "GroupList")
public class GroupList {

    @DatabaseField(id = true)
    private String id; // 分组ID

    @DatabaseField
    private String userId; // 用户ID

    @DatabaseField
    private String name; // 分组名

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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
}
