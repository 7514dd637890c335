package com.fentedex.news.data;

/**
 * Profile of the signed-in account; birthday is yyyyMMdd, gender an int code.
 */
public class AccountInfo {
    public String firstName;
    public String lastName;
    public String nickname;
    public String avatar;
    public String email;
    public String birthday;
    public int gender;
}
