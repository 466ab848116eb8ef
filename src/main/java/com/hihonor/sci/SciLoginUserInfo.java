/*
 * Plain mutable holder for login account and region strings; every field starts as null.
 */
package com.hihonor.sci;

public class SciLoginUserInfo {
    public String userName;
    public String passWord;
    public String authName;
    public String countryCode;
    public String areaCode;
}
