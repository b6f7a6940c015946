/*
 * Holds one business card record as 35 string fields and one int, mapped by ORMLite onto the
 * MingPiansData table through MingPiansDao and passed between Android components as a Parcelable.
 * Every column field starts with a non-null default, mostly the empty string, so a newly built
 * record has a value in each column. writeToParcel and CREATOR.createFromParcel must walk the
 * fields in exactly the same order and with the same types, because a Parcel holds values by
 * position, not by name.
 */
package com.velneza.businesscard.db.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.velneza.businesscard.db.dao.MingPiansDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * ORMLite builds MingPiansDao for this table; Historydata extends this class and ORMLite also
 * picks up these inherited annotated fields as columns of its own table.
 */
@DatabaseTable(daoClass = MingPiansDao.class, tableName = "MingPiansData")
public class MingPians implements Parcelable {

    /**
     * Primary key: ORMLite identifies the stored row by this value, so two records with equal ids
     * map to one row, and changing it points the record at another row.
     */
    @DatabaseField(id = true)
    private String id = ""; // 记录ID

    /**
     * Not a key column here; ORMLite stores it as an ordinary string.
     */
    @DatabaseField
    private String ConnectedId = ""; // 连接ID

    @DatabaseField
    private String MingPianId = ""; // 名片ID

    @DatabaseField
    private String AuthLevel = ""; // 权限

    @DatabaseField
    private String UserId = ""; // 用户帐号ID

    @DatabaseField
    private String UserImage = ""; // 用户头像

    @DatabaseField
    private String Name = ""; // 姓名

    @DatabaseField
    private String Position = ""; // 中文职位

    @DatabaseField
    private String JobId = ""; // 职位ID

    @DatabaseField
    private String Style = ""; // 中文风格

    @DatabaseField
    private String PerDescription = ""; // 个人描述

    @DatabaseField
    private String Phone = ""; // 手机

    @DatabaseField
    private String Fax = ""; // 传真

    @DatabaseField
    private String Tel = ""; // 电话

    @DatabaseField
    private String ContactToolStyle = ""; // 联系工具类型

    @DatabaseField
    private String ContactToolNumber = ""; // 联系工具号码

    @DatabaseField
    private String Email = ""; // Email

    @DatabaseField
    private String PerNetStyle = ""; // 个人网址类型

    @DatabaseField
    private String PerNetAddress = ""; // 个人网站

    @DatabaseField
    private String WeiboAddress = ""; // 个人微博地址

    @DatabaseField
    private String PerAddress = ""; // 个人地址

    @DatabaseField
    private String Company = ""; // 中文单位

    @DatabaseField
    private String Department = ""; // 中文部门

    @DatabaseField
    private String Hangye = ""; // 行业

    @DatabaseField
    private String CompAddress = ""; // 单位地址

    @DatabaseField
    private String CompZipcode = ""; // 邮编

    @DatabaseField
    private String CompDescribtion = ""; // 单位简介

    @DatabaseField
    private String EnUserName = ""; // 用户英文姓名

    @DatabaseField
    private String EnPosition = ""; // 英文职位

    @DatabaseField
    private String EnAddress = ""; // 英文地址

    @DatabaseField
    private String EnCompName = ""; // 英文单位名称

    @DatabaseField
    private String EnDepartment = ""; // 英文部门

    /**
     * The only numeric column; it defaults to 0 and is the one field parceled with writeInt and
     * readInt instead of as a string.
     */
    @DatabaseField
    private int Tag = 0; // 标签

    /**
     * Stored as plain text; this class neither parses nor refreshes it, so it holds only what a
     * caller last set.
     */
    @DatabaseField
    private String modifyTime = ""; // 修改时间

    /**
     * Unlike the other strings it starts as "my" rather than empty, and keeps that value until
     * setPinyin is called or a Parcel overwrites it.
     */
    @DatabaseField
    private String pinyin = "my"; // 名字全拼

    /**
     * A string that starts at "0", kept apart from the int Tag column and parceled as a string.
     */
    @DatabaseField
    private String cardTag = "0"; // 名片标签

    public String getMingPianId() {
        return MingPianId;
    }

    public void setMingPianId(String mingPianId) {
        MingPianId = mingPianId;
    }

    public String getAuthLevel() {
        return AuthLevel;
    }

    public void setAuthLevel(String authLevel) {
        AuthLevel = authLevel;
    }

    public String getUserId() {
        return UserId;
    }

    public void setUserId(String userId) {
        UserId = userId;
    }

    public String getUserImage() {
        return UserImage;
    }

    public void setUserImage(String userImage) {
        UserImage = userImage;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getPosition() {
        return Position;
    }

    public void setPosition(String position) {
        Position = position;
    }

    public String getJobId() {
        return JobId;
    }

    public void setJobId(String jobId) {
        JobId = jobId;
    }

    public String getStyle() {
        return Style;
    }

    public void setStyle(String style) {
        Style = style;
    }

    public String getPerDescription() {
        return PerDescription;
    }

    public void setPerDescription(String perDescription) {
        PerDescription = perDescription;
    }

    public String getPhone() {
        return Phone;
    }

    public void setPhone(String phone) {
        Phone = phone;
    }

    public String getFax() {
        return Fax;
    }

    public void setFax(String fax) {
        Fax = fax;
    }

    public String getTel() {
        return Tel;
    }

    public void setTel(String tel) {
        Tel = tel;
    }

    public String getContactToolStyle() {
        return ContactToolStyle;
    }

    public void setContactToolStyle(String contactToolStyle) {
        ContactToolStyle = contactToolStyle;
    }

    public String getContactToolNumber() {
        return ContactToolNumber;
    }

    public void setContactToolNumber(String contactToolNumber) {
        ContactToolNumber = contactToolNumber;
    }

    public String getEmail() {
        return Email;
    }

    public void setEmail(String email) {
        Email = email;
    }

    public String getPerNetStyle() {
        return PerNetStyle;
    }

    public void setPerNetStyle(String perNetStyle) {
        PerNetStyle = perNetStyle;
    }

    public String getPerNetAddress() {
        return PerNetAddress;
    }

    public void setPerNetAddress(String perNetAddress) {
        PerNetAddress = perNetAddress;
    }

    public String getWeiboAddress() {
        return WeiboAddress;
    }

    public void setWeiboAddress(String weiboAddress) {
        WeiboAddress = weiboAddress;
    }

    public String getPerAddress() {
        return PerAddress;
    }

    public void setPerAddress(String perAddress) {
        PerAddress = perAddress;
    }

    public String getCompany() {
        return Company;
    }

    public void setCompany(String company) {
        Company = company;
    }

    public String getDepartment() {
        return Department;
    }

    public void setDepartment(String department) {
        Department = department;
    }

    public String getHangye() {
        return Hangye;
    }

    public void setHangye(String hangye) {
        Hangye = hangye;
    }

    public String getCompAddress() {
        return CompAddress;
    }

    public void setCompAddress(String compAddress) {
        CompAddress = compAddress;
    }

    public String getCompZipcode() {
        return CompZipcode;
    }

    public void setCompZipcode(String compZipcode) {
        CompZipcode = compZipcode;
    }

    public String getCompDescribtion() {
        return CompDescribtion;
    }

    public void setCompDescribtion(String compDescribtion) {
        CompDescribtion = compDescribtion;
    }

    public String getEnUserName() {
        return EnUserName;
    }

    public void setEnUserName(String enUserName) {
        EnUserName = enUserName;
    }

    public String getEnPosition() {
        return EnPosition;
    }

    public void setEnPosition(String enPosition) {
        EnPosition = enPosition;
    }

    public String getEnAddress() {
        return EnAddress;
    }

    public void setEnAddress(String enAddress) {
        EnAddress = enAddress;
    }

    public String getEnCompName() {
        return EnCompName;
    }

    public void setEnCompName(String enCompName) {
        EnCompName = enCompName;
    }

    public String getEnDepartment() {
        return EnDepartment;
    }

    public void setEnDepartment(String enDepartment) {
        EnDepartment = enDepartment;
    }

    /**
     * Returns 0 when never set, since the field is a primitive with that default.
     */
    public int getTag() {
        return Tag;
    }

    public void setTag(int tag) {
        Tag = tag;
    }

    public String getConnectedId() {
        return ConnectedId;
    }

    public void setConnectedId(String connectedId) {
        ConnectedId = connectedId;
    }

    public String getId() {
        return id;
    }

    /**
     * Since id is the primary key, a new value changes which stored row later DAO calls address.
     */
    public void setId(String id) {
        this.id = id;
    }

    public String getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(String modifyTime) {
        this.modifyTime = modifyTime;
    }

    /**
     * Returns 0 because no field is a file descriptor, so the contents bitmask reports no special
     * objects.
     */
    @Override
    public int describeContents() {

        return 0;
    }

    /**
     * The flags argument is ignored; all 36 values are written unconditionally in declaration
     * order: 32 strings, then Tag, then modifyTime, pinyin and cardTag.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Nulls pass through: Parcel.writeString records a null marker and readString returns
        // null, so a null stored by a setter comes back null instead of the empty default.
        dest.writeString(id);
        dest.writeString(ConnectedId);
        dest.writeString(MingPianId);
        dest.writeString(AuthLevel);
        dest.writeString(UserId);
        dest.writeString(UserImage);
        dest.writeString(Name);
        dest.writeString(Position);
        dest.writeString(JobId);
        dest.writeString(Style);
        dest.writeString(PerDescription);
        dest.writeString(Phone);
        dest.writeString(Fax);
        dest.writeString(Tel);
        dest.writeString(ContactToolStyle);
        dest.writeString(ContactToolNumber);
        dest.writeString(Email);
        dest.writeString(PerNetStyle);
        dest.writeString(PerNetAddress);
        dest.writeString(WeiboAddress);
        dest.writeString(PerAddress);
        dest.writeString(Company);
        dest.writeString(Department);
        dest.writeString(Hangye);
        dest.writeString(CompAddress);
        dest.writeString(CompZipcode);
        dest.writeString(CompDescribtion);
        dest.writeString(EnUserName);
        dest.writeString(EnPosition);
        dest.writeString(EnAddress);
        dest.writeString(EnCompName);
        dest.writeString(EnDepartment);
        // Tag is the 33rd value and the only int; createFromParcel must call readInt at the same
        // position, or every value after it is read from the wrong slot.
        dest.writeInt(Tag);
        dest.writeString(modifyTime);
        dest.writeString(pinyin);
        // Last value written. A new field appended here must also be read after cardTag at the end
        // of createFromParcel, so both sides keep the same order.
        dest.writeString(cardTag);
    }

    /**
     * Android locates this public static field by the exact name CREATOR to rebuild MingPians
     * objects from a Parcel.
     */
    public static final Creator<MingPians> CREATOR = new Creator<MingPians>() {

        @Override
        public MingPians[] newArray(int size) {
            // Returns an array of the requested size with every element null.
            return new MingPians[size];
        }

        @Override
        public MingPians createFromParcel(Parcel source) {
            // Starts from the no-arg constructor, so defaults are set and then each field is
            // overwritten from the parcel, including pinyin's "my" and cardTag's "0". It always
            // builds a plain MingPians, so an object written as a subclass comes back as MingPians
            // with only these fields.
            MingPians mMingPians = new MingPians();
            // The first read must be id because id was written first; each line below pairs with
            // the write at the same position.
            mMingPians.id = source.readString();
            mMingPians.ConnectedId = source.readString();
            mMingPians.MingPianId = source.readString();
            mMingPians.AuthLevel = source.readString();
            mMingPians.UserId = source.readString();
            mMingPians.UserImage = source.readString();
            mMingPians.Name = source.readString();
            mMingPians.Position = source.readString();
            mMingPians.JobId = source.readString();
            mMingPians.Style = source.readString();
            mMingPians.PerDescription = source.readString();
            mMingPians.Phone = source.readString();
            mMingPians.Fax = source.readString();
            mMingPians.Tel = source.readString();
            mMingPians.ContactToolStyle = source.readString();
            mMingPians.ContactToolNumber = source.readString();
            mMingPians.Email = source.readString();
            mMingPians.PerNetStyle = source.readString();
            mMingPians.PerNetAddress = source.readString();
            mMingPians.WeiboAddress = source.readString();
            mMingPians.PerAddress = source.readString();
            mMingPians.Company = source.readString();
            mMingPians.Department = source.readString();
            mMingPians.Hangye = source.readString();
            mMingPians.CompAddress = source.readString();
            mMingPians.CompZipcode = source.readString();
            mMingPians.CompDescribtion = source.readString();
            mMingPians.EnUserName = source.readString();
            mMingPians.EnPosition = source.readString();
            mMingPians.EnAddress = source.readString();
            mMingPians.EnCompName = source.readString();
            mMingPians.EnDepartment = source.readString();
            // Matches writeInt(Tag); a readString here would shift modifyTime, pinyin and cardTag
            // onto the wrong values.
            mMingPians.Tag = source.readInt();
            mMingPians.modifyTime = source.readString();
            mMingPians.pinyin = source.readString();
            mMingPians.cardTag = source.readString();

            return mMingPians;
        }
    };

    /**
     * Returns "my" for a record built in code whose pinyin was never set.
     */
    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    /**
     * Returns "0" for a record built in code whose tag was never set.
     */
    public String getCardTag() {
        return cardTag;
    }

    /**
     * Accepts any string, including null; nothing here keeps it numeric despite the "0" default.
     */
    public void setCardTag(String cardTag) {
        this.cardTag = cardTag;
    }

}
