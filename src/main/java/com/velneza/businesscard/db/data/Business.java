package com.velneza.businesscard.db.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.velneza.businesscard.db.dao.BusinssDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One business behind a card. Parsed from the server's JSON (field names are the keys) and
 * passed to BusinessActivity as a Parcelable.
 */
@DatabaseTable(daoClass = BusinssDao.class, tableName = "Business")
public class Business implements Parcelable {

    @DatabaseField(id = true)
    private String id; // 商家ID

    @DatabaseField
    private String Name; // 商家名称

    /**
     * 1: products sold through the card's owner (AmSeriesActivity); 0: a business taking
     * pre-orders (BusinessActivity).
     */
    @DatabaseField
    private int Type; // 商家类型

    public String getId() {
        return id;
    }

    public String getName() {
        return Name;
    }

    public int getType() {
        return Type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order must match the reads in createFromParcel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(Name);
        dest.writeInt(Type);
    }

    public static final Creator<Business> CREATOR = new Creator<Business>() {

        @Override
        public Business[] newArray(int size) {
            return new Business[size];
        }

        @Override
        public Business createFromParcel(Parcel source) {
            Business mBusiness = new Business();
            mBusiness.id = source.readString();
            mBusiness.Name = source.readString();
            mBusiness.Type = source.readInt();
            return mBusiness;
        }
    };
}
