/*
 * Holds one page of a message list: paging counters plus a list of DataEntity items, each a single
 * message. Each item keeps its creation time as a long in create_at and turns it into calendar
 * fields and date strings on demand. The formatting methods call setDateTime first, so their
 * output always reflects create_at at the moment of the call, read in the default time zone. Every
 * class here is marked Serializable.
 */
package cn.garrotro.quanjia.bean.message;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * message列表数据的bean
 */
public class Message3 implements Serializable {
    /**
     * Paging values are stored exactly as given; nothing here checks that page_no stays within
     * total_pages or that data holds at most page_size items.
     */
    private int page_no;
    private int page_size;
    private int total;
    private int total_pages;
    /**
     * Items of the current page; null until setData is called.
     */
    private List<DataEntity> data;

    public void setPage_no(int page_no) {
        this.page_no = page_no;
    }

    public void setPage_size(int page_size) {
        this.page_size = page_size;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setTotal_pages(int total_pages) {
        this.total_pages = total_pages;
    }

    public void setData(List<DataEntity> data) {
        this.data = data;
    }

    public int getPage_no() {
        return page_no;
    }

    public int getPage_size() {
        return page_size;
    }

    public int getTotal() {
        return total;
    }

    public int getTotal_pages() {
        return total_pages;
    }

    public List<DataEntity> getData() {
        return data;
    }

    /**
     * One message. setDateTime reads create_at as milliseconds since the epoch, and the six
     * calendar fields below hold the result of that conversion.
     */
    public static class DataEntity implements Serializable{
        private int id;
        private String title;

        private long create_at;

        /**
         * Derived from create_at by setDateTime. Their setters write them directly, but each call
         * to a format method overwrites them again, so values set through the setters never show
         * up in the formatted strings.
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
        /**
         * Nested object holding the agree value; null when unset, so check it before calling
         * getAgree.
         */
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
         * Converts create_at with java.util.Date's local-time getters. getYear counts from 1900
         * and getMonth from 0, so year adds 1900 and month adds 1, giving a month from 1 to 12.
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
         * Builds year-month-day by hand: month and day below 10 get a leading zero, so month 3 and
         * day 9 become -03-09, while month 12 stays -12. The year is printed unpadded.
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
         * Same date part as getFormatData, then a space and hour:minute:second in 24-hour form,
         * each part padded below 10; hour 7, minute 5 and second 30 give 07:05:30.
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
         * Wraps a single int, agree; it reads 0 when the source leaves it out.
         */
        public static class ExtraEntity implements Serializable{
            private int agree;

            public int getAgree() {
                return agree;
            }

            public void setAgree(int agree) {
                this.agree = agree;
            }
        }
    }
}
