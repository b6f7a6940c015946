/*
 * Holds the values for a registration request: user name, password and a HaveValue flag stored as
 * text.
 */
package com.velneza.businesscard.data;

public class RegisterParam {

    private String BAUserName;
    private String BAPassWord;
    /**
     * Defaults to "NO" rather than null. It is a free string, so the setter stores any text
     * without checking that it is a yes or no value.
     */
    private String HaveValue = "NO";

    public String getBAUserName() {
        return BAUserName;
    }

    public void setBAUserName(String BAUserName) {
        this.BAUserName = BAUserName;
    }

    public String getBAPassWord() {
        return BAPassWord;
    }

    public void setBAPassWord(String BAPassWord) {
        this.BAPassWord = BAPassWord;
    }

    public String getHaveValue() {
        return HaveValue;
    }

    public void setHaveValue(String haveValue) {
        HaveValue = haveValue;
    }

}
