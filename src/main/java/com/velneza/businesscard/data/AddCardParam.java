/*
 * Holds the text fields of one business card: owner and card ids, personal contact details,
 * company details, English versions of several fields, an image reference, a tag and a
 * modification time. Every value is a String with a plain getter and setter, and none is checked,
 * trimmed or derived from another field. Callers fill in what they have and leave the rest at its
 * default. All fields but two start as empty strings, so an untouched field reads "" rather than
 * null. AuthLevel starts at "0" and cardTag starts null.
 */
package com.velneza.businesscard.data;

public class AddCardParam {

    /**
     * Starts empty, and the class gives no other sign of whether an id was ever set.
     */
    private String MingPianId = "";
    /**
     * The only field with a non-empty default. It is text, so a value such as "2" is stored as
     * given, with no numeric or range check.
     */
    private String AuthLevel = "0";
    /**
     * Has no initializer, so unlike the other fields it reads as null until setCardTag is called.
     */
    private String cardTag;
    private String UserId = "";
    private String Name = "";
    private String Position = "";
    private String JobId = "";
    private String Style = "";
    private String PerDescribtion = "";
    private String RecommandPerson = "";
    /**
     * Phone and Tel are separate fields, and neither setter copies its value into the other.
     */
    private String Phone = "";
    private String Fax = "";
    private String Tel = "";
    /**
     * ContactToolStyle and ContactToolNumber belong together, but each setter writes only its own
     * field, so the two can get out of step.
     */
    private String ContactToolStyle = "";
    private String ContactToolNumber = "";
    private String Email = "";
    private String PerNetStyle = "";
    private String PerNetAddress = "";
    private String WeiboAddress = "";
    private String PerAddress = "";
    private String Company = "";
    private String Department = "";
    private String Hangye = "";
    private String CompAddress = "";
    private String ComZipcode = "";
    private String CompDescribtion = ""; //公司简介
    /**
     * The En-prefixed fields are separate from Name, Company and the rest; setting one never
     * updates its counterpart.
     */
    private String EnUserName = "";
    private String EnAddress = "";
    private String EnCompName = "";
    private String EnDepartment = "";
    private String UserImage = "";
    private String EnPosition = "";
    /**
     * An ordinary string; nothing here parses it into a time value.
     */
    private String modifyTime = "";

    public String getMingPianId() {
        return MingPianId;
    }

    public void setMingPianId(String mingPianId) {
        // Setters store the argument as given, including null, which replaces the empty-string
        // default.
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

    public String getPerDescribtion() {
        return PerDescribtion;
    }

    public void setPerDescribtion(String perDescribtion) {
        PerDescribtion = perDescribtion;
    }

    public String getRecommandPerson() {
        return RecommandPerson;
    }

    public void setRecommandPerson(String recommandPerson) {
        RecommandPerson = recommandPerson;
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
        // No format check is made; any string is kept, even one without an @ sign.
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

    public String getComZipcode() {
        return ComZipcode;
    }

    public void setComZipcode(String comZipcode) {
        ComZipcode = comZipcode;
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


    public String getModifyTime() {
        return modifyTime;
    }

    /**
     * Needs this. because the parameter has the same name as the field. Setters for the
     * capitalized fields assign without it because their lower-case parameters differ.
     */
    public void setModifyTime(String modifyTime) {
        this.modifyTime = modifyTime;
    }

    public String getEnPosition() {
        return EnPosition;
    }

    public void setEnPosition(String enPosition) {
        EnPosition = enPosition;
    }

    public String getUserImage() {
        return UserImage;
    }

    public void setUserImage(String userImage) {
        UserImage = userImage;
    }

    public String getCardTag() {
        // Returns null on a new instance.
        return cardTag;
    }

    public void setCardTag(String cardTag) {
        this.cardTag = cardTag;
    }
}
