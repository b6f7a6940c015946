/*
 * Maps a business card record onto the ServerData table with ORMLite, keyed by the card id, using
 * the same columns as MingPians except id, ConnectedId, pinyin and cardTag. Unlike MingPians it
 * assigns no field defaults, so each string column is null and Tag is 0 until set, and it does not
 * implement Parcelable. Its table annotation names MingPiansDao, the same DAO class MingPians
 * declares, and only the table name tells the two mappings apart.
 */
package com.velneza.businesscard.db.data;

import com.velneza.businesscard.db.dao.MingPiansDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(daoClass = MingPiansDao.class, tableName = "ServerData")
public class ServerData {

    /**
     * Primary key: each card id holds at most one row in this table, and a record with an existing
     * MingPianId maps onto that row rather than a new one.
     */
    @DatabaseField(id = true)
    private String MingPianId; // 名片ID

    /**
     * Stored as a free string like the other columns; nothing in this class checks or restricts
     * its values.
     */
    @DatabaseField
    private String AuthLevel; // 权限

    /**
     * Same column name as in MingPians, but here it starts null rather than empty.
     */
    @DatabaseField
    private String UserId; // 用户帐号

    @DatabaseField
    private String UserImage; // 用户图片

    @DatabaseField
    private String Name; // 姓名

    @DatabaseField
    private String Position; // 中文职位

    @DatabaseField
    private String JobId; // 职位ID

    @DatabaseField
    private String Style; // 中文风格

    @DatabaseField
    private String PerDescription; // 个人描述

    @DatabaseField
    private String Phone; // 手机

    @DatabaseField
    private String Fax; // 传真

    @DatabaseField
    private String Tel; // 电话

    @DatabaseField
    private String ContactToolStyle; // 联系工具类型

    @DatabaseField
    private String ContactToolNumber; // 联系工具号码

    @DatabaseField
    private String Email; // Email

    @DatabaseField
    private String PerNetStyle; // 个人网址类型

    @DatabaseField
    private String PerNetAddress; // 个人网站

    @DatabaseField
    private String WeiboAddress; // 个人微博地址

    @DatabaseField
    private String PerAddress; // 个人地址

    @DatabaseField
    private String Company; // 中文单位

    @DatabaseField
    private String Department; // 中文部门

    @DatabaseField
    private String Hangye; // 行业

    @DatabaseField
    private String CompAddress; // 单位地址

    @DatabaseField
    private String CompZipcode; // 邮编

    @DatabaseField
    private String CompDescribtion; // 单位简介

    @DatabaseField
    private String EnUserName; // 用户英文姓名

    @DatabaseField
    private String EnPosition; // 英文职位

    @DatabaseField
    private String EnAddress; // 英文地址

    @DatabaseField
    private String EnCompName; // 英文单位名称

    @DatabaseField
    private String EnDepartment; // 英文部门

    /**
     * Primitive int, so it reads 0 rather than null when never set, unlike every String field
     * here.
     */
    @DatabaseField
    private int Tag; // 标签

    /**
     * Kept as text; this class neither parses nor refreshes it, so it holds only what a caller
     * set.
     */
    @DatabaseField
    private String modifyTime; // 修改时间

    /**
     * Returns null until setMingPianId is called, since no default is assigned.
     */
    public String getMingPianId() {
        return MingPianId;
    }

    /**
     * Changes the primary key, so later DAO calls on this object address the row with the new id.
     */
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

    /**
     * Stores whatever string is passed, null included; no format is checked here.
     */
    public void setUserImage(String userImage) {
        UserImage = userImage;
    }

    /**
     * Returns null when never set, unlike MingPians.getName, which starts empty.
     */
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

    /**
     * Paired with ContactToolNumber; the two are set independently, and nothing here keeps them in
     * step.
     */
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

    /**
     * Paired with PerNetAddress, each set on its own with no check that both are present.
     */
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

    /**
     * The English-name group of fields, EnUserName through EnDepartment, sits beside the Chinese
     * ones and is never derived from them here.
     */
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
     * Returns 0 for a record whose Tag was never set or loaded.
     */
    public int getTag() {
        return Tag;
    }

    /**
     * Accepts any int, negative included; no range is enforced here.
     */
    public void setTag(int tag) {
        Tag = tag;
    }

    /**
     * Returns the last string set, or null if none was.
     */
    public String getModifyTime() {
        return modifyTime;
    }

    /**
     * Uses this. because the parameter shadows the field of the same name, unlike the capitalized
     * fields whose setters assign directly.
     */
    public void setModifyTime(String modifyTime) {
        this.modifyTime = modifyTime;
    }
}
