/*
 * Carries one phone contact's name, number and pinyin string plus a selection flag, and passes the
 * three strings between Android components as a Parcelable; it has no database mapping.
 */
package com.velneza.businesscard.db.data;

import android.os.Parcel;
import android.os.Parcelable;

public class PhoneBook implements Parcelable {

    /**
     * The three strings have no default and start null; writeString and readString carry null, so
     * a null survives a parcel round trip.
     */
    private String phoneName; // 姓名
    private String phoneNumber; // 电话号码
    private String phoneNumberPinYin; // 拼音
    /**
     * Not parceled: writeToParcel skips it and createFromParcel leaves it at its false default, so
     * any selection reads false after a round trip.
     */
    private boolean check = false; // 是否选择

    public String getPhoneName() {
        return phoneName;
    }

    public void setPhoneName(String phoneName) {
        this.phoneName = phoneName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getPhoneNumberPinYin() {
        return phoneNumberPinYin;
    }

    public void setPhoneNumberPinYin(String phoneNumberPinYin) {
        this.phoneNumberPinYin = phoneNumberPinYin;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(phoneName);
        dest.writeString(phoneNumber);
        dest.writeString(phoneNumberPinYin);
    }

    public static final Creator<PhoneBook> CREATOR = new Creator<PhoneBook>() {


        @Override
        public PhoneBook[] newArray(int size) {
            return new PhoneBook[size];
        }

        @Override
        public PhoneBook createFromParcel(Parcel source) {
            // Reads name, number, pinyin in the same order writeToParcel wrote them.
            PhoneBook mPhoneBook = new PhoneBook();
            mPhoneBook.phoneName = source.readString();
            mPhoneBook.phoneNumber = source.readString();
            mPhoneBook.phoneNumberPinYin = source.readString();
            return mPhoneBook;
        }
    };

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
