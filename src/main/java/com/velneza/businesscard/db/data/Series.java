package com.velneza.businesscard.db.data;

import com.velneza.businesscard.db.dao.SeriesDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 产品系列: one product group of a business, keyed by the server's group id.
 */
@DatabaseTable(daoClass = SeriesDao.class, tableName = "Series")
public class Series {

    @DatabaseField(id = true)
    private int groupId; // 系列ID

    @DatabaseField
    private String businessId; // 商家ID

    @DatabaseField
    private String groupName; // 系列名称

    /**
     * Not stored: whether the group is expanded in the list.
     */
    private boolean open = false; // 是否展开

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public void setBusinessId(String businessId) {
        this.businessId = businessId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }
}
