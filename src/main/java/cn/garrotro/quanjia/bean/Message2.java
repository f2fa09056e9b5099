/*
 * Represents a message record with a body, title, source, type, read flag, push id and two
 * extension strings, plus a timestamp kept as separate year-to-second ints. setDatetime fills
 * those ints from a "yyyy-MM-dd HH:mm:ss" string, and the two formatting methods rebuild
 * zero-padded date or date-time text from them. The time ints can also be set one by one, so the
 * formatters print whatever values were last stored.
 */
package cn.garrotro.quanjia.bean;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Message2 implements Serializable {
    /**
     * Pins the serialization version id so it does not change when the class changes.
     */
    private static final long serialVersionUID = 4904864244290037621L;

    /**
     * Has a void return type, so it is an ordinary package-private method with an empty body
     * rather than a constructor.
     */
    void Messaeg2() {
    }

    int id;
    String body;
    int source;
    String extension1;
    String title;
    int year;
    int month;
    int day;
    int hour;
    int minute;
    int second;
    int type;
    int read;
    int jpushid;

    public static final int FROM_SYSTEM = 1;

    public static final int TYPE_FIMILY_INVITAGION = 101; // 家人邀请
    public static final int TYPE_FIMILY_INVITAGION_ACCEPT = 102; // 家人邀请 - 接受
    public static final int TYPE_FIMILY_INVITAGION_DECLINE = 103; // 家人邀请 - 拒绝

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getJpushId() {
        return this.jpushid;
    }

    public void setJpushId(int id) {
        this.jpushid = id;
    }

    public int getRead() {
        return read;
    }

    public void setRead(int read) {
        this.read = read;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    /**
     * Parses in the device default time zone and reads the result through the deprecated Date
     * getters, which give the year minus 1900 and a zero-based month, hence the two corrections; a
     * string with month 03 and hour 08 yields month 3 and hour 8. If parsing fails the stack trace
     * is printed and all six fields keep their old values.
     */
    public void setDatetime(String datettime) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date theDate = format.parse(datettime);
            year = theDate.getYear() + 1900;
            month = theDate.getMonth() + 1;
            day = theDate.getDate();
            hour = theDate.getHours();
            minute = theDate.getMinutes();
            second = theDate.getSeconds();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Pads month and day to two digits but leaves the year unpadded, so month 3 and day 12 append
     * -03-12 after the year.
     */
    public String getFormatData() {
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
     * Adds a space and a colon-separated time to the same date text, each part padded to two
     * digits, so hour 8, minute 7 and second 9 append 08:07:09.
     */
    public String getFormatDatatime() {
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

    public int getYear() {
        return year;
    }

    /**
     * These setters store values without range checks and bypass setDatetime, so out-of-range
     * numbers reach the formatters unchanged.
     */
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

    public String getExtension1() {
        return extension1;
    }

    public void setExtension1(String extension1) {
        this.extension1 = extension1;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    /**
     * Package-private like the other fields, so classes in this package can read it without the
     * getter.
     */
    String extension2;

    public String getExtension2() {
        return extension2;
    }

    public void setExtension2(String extension2) {
        this.extension2 = extension2;
    }
}
