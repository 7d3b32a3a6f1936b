/*
 * Static helpers that mask part of a phone number and check that a string is exactly eleven
 * digits.
 */
package com.galvafen.sdk.ui.view.widget;

/**
 * 用于处理正则等操作
 */
public class PhoneUtils {

    /**
     * 将手机号码中间4位数字用**** 来代替
     *
     * @param telephoneNumber 手机号码
     * @return 将手机号中间4位用****代替的电话
     */
    public static String maskPhoneNumber(String telephoneNumber) {
        if (("").equals(telephoneNumber) || null == telephoneNumber) {
            return "";
        }
        // Example: for 13812345678 the tail is 5678 and the head is the first length − 8 = 3
        // characters, 138, giving 138****5678. Input shorter than 8 characters throws from
        // substring.
        String tail = telephoneNumber.substring(telephoneNumber.length() - 4, telephoneNumber.length());
        String former = telephoneNumber.substring(0, telephoneNumber.length() - 8);
        StringBuilder sb = new StringBuilder();
        sb.append(former).append("****").append(tail);
        return sb.toString();
    }

    /**
     * 判断是否为合法的电话号码
     */
    public static boolean isPhoneNumber(String phone) {
        // A null phone throws at length() instead of returning false.
        return ((phone.length() == 11)
                && phone.matches("^\\d{11}$"));
    }
}
