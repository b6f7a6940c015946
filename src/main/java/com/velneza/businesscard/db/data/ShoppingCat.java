package com.velneza.businesscard.db.data;

import com.velneza.businesscard.db.dao.ShoppingCatDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 购物车: one product in the cart of a user.
 */
@DatabaseTable(daoClass = ShoppingCatDao.class, tableName = "ShoppingCat")
public class ShoppingCat {

    @DatabaseField(id = true)
    private String id; // 记录ID

    @DatabaseField
    private String userId; // 用户ID

    @DatabaseField
    private String productId; // 产品ID
}
