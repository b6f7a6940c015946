package com.velneza.businesscard.db.data;

import com.velneza.businesscard.db.dao.ShoppingCatDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 购物车: one product in the cart of a user. The id is the user id and the product id joined, so a
 * product is in a user's cart at most once.
 */
@DatabaseTable(daoClass = ShoppingCatDao.class, tableName = "ShoppingCat")
public class ShoppingCat {

    @DatabaseField(id = true)
    private String id; // 记录ID

    @DatabaseField
    private String userId; // 用户ID

    @DatabaseField
    private String productId; // 产品ID

    @DatabaseField
    private String productName; // 产品名称

    @DatabaseField
    private double price; // 单价

    @DatabaseField
    private int count; // 数量

    public void setId(String id) {
        this.id = id;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
