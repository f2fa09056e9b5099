/*
 * Holds one message's details: id, title, content, type, read value, an ExtraEntity and a creation
 * time in create_at. setDateTime splits create_at, read as milliseconds since the epoch in the
 * default time zone, into year-to-second fields. getFormatData and getFormatDatatime call it first
 * and then build zero-padded date or date-time strings from those fields. Because of that order,
 * values written through setYear and the other calendar setters are replaced on the next format
 * call.
 */
package cn.garrotro.quanjia.bean.message;

import java.io.Serializable;
import java.util.Date;

/**
 * message详情数据的bean
 */
public class MessageDetail implements Serializable{
    private int id;
    private String title;
    private long create_at;

    /**
     * Results of converting create_at; only current right after setDateTime or a format call.
     */
    int year;
    int month;
    int day;
    int hour;
    int minute;
    int second;

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public int getSecond() {
        return second;
    }

    public void setSecond(int second) {
        this.second = second;
    }

    private int profile_id;
    private String content;
    private int msg_type;
    private ExtraEntity extra;

    private int read;

    public void setId(int id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCreate_at(long create_at) {
        this.create_at = create_at;
    }

    public void setProfile_id(int profile_id) {
        this.profile_id = profile_id;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setMsg_type(int msg_type) {
        this.msg_type = msg_type;
    }

    public void setExtra(ExtraEntity extra) {
        this.extra = extra;
    }

    public void setRead(int read) {
        this.read = read;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public long getCreate_at() {
        return create_at;
    }

    public int getProfile_id() {
        return profile_id;
    }

    public String getContent() {
        return content;
    }

    public int getMsg_type() {
        return msg_type;
    }

    public ExtraEntity getExtra() {
        return extra;
    }

    public int getRead() {
        return read;
    }

    /**
     * java.util.Date's getYear counts from 1900 and getMonth from 0, so these adjustments give a
     * four-digit year and a month from 1 to 12; getHours runs from 0 to 23.
     */
    public void setDateTime(){
        Date theDate = new Date(create_at);
        year = theDate.getYear() + 1900;
        month = theDate.getMonth()+1;
        day = theDate.getDate();

        hour = theDate.getHours();
        minute = theDate.getMinutes();
        second = theDate.getSeconds();
    }

    /**
     * Returns year-month-day with month and day padded to two digits; month 4 and day 11 give
     * -04-11.
     */
    public String getFormatData(){
        setDateTime();
        String strRet = String.format("%d", year);
        if (month < 10)
            strRet += String.format("-0%d", month);
        else
            strRet += String.format("-%d", month);
        if (day < 10)
            strRet += String.format("-0%d", day);
        else
            strRet += String.format("-%d", day);
        return strRet;
    }

    /**
     * Extends the date with a space and hour:minute:second, each padded below 10: hour 0, minute 9
     * and second 59 give 00:09:59.
     */
    public String getFormatDatatime(){
        setDateTime();
        String strRet = String.format("%d", year);
        if (month < 10)
            strRet += String.format("-0%d", month);
        else
            strRet += String.format("-%d", month);
        if (day < 10)
            strRet += String.format("-0%d", day);
        else
            strRet += String.format("-%d", day);

        if (hour < 10)
            strRet += String.format(" 0%d", hour);
        else
            strRet += String.format(" %d", hour);

        if (minute < 10)
            strRet += String.format(":0%d", minute);
        else
            strRet += String.format(":%d", minute);
        if (second < 10)
            strRet += String.format(":0%d", second);
        else
            strRet += String.format(":%d", second);
        return strRet;
    }

    /**
     * Holds the agree value; getExtra returns null if no ExtraEntity was set.
     */
    public static class ExtraEntity implements Serializable {
        private int agree;

        public int getAgree() {
            return agree;
        }

        public void setAgree(int agree) {
            this.agree = agree;
        }
    }
}
