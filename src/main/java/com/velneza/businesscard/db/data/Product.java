package com.velneza.businesscard.db.data;

import com.velneza.businesscard.db.dao.ProductDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 产品: one product of a series, keyed by the server's product id.
 */
@DatabaseTable(daoClass = ProductDao.class, tableName = "Product")
public class Product {

    @DatabaseField(id = true)
    private String childId; // 产品ID

    /**
     * The Series groupId this product belongs to.
     */
    @DatabaseField
    private int groupId; // 系列ID

    @DatabaseField
    private String childName; // 产品名称

    @DatabaseField
    private String childDetail; // 产品介绍

    /**
     * Path under the server root, not a full URL.
     */
    @DatabaseField
    private String childImage; // 产品图片

    public String getChildId() {
        return childId;
    }

    public void setChildId(String childId) {
        this.childId = childId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public String getChildName() {
        return childName;
    }

    public void setChildName(String childName) {
        this.childName = childName;
    }

    public String getChildDetail() {
        return childDetail;
    }

    public void setChildDetail(String childDetail) {
        this.childDetail = childDetail;
    }

    public String getChildImage() {
        return childImage;
    }

    public void setChildImage(String childImage) {
        this.childImage = childImage;
    }
}
