/*
 * Carries a response holding an int status, a message and a list of per-profile sleep entries,
 * shaped like the sample in the comments. Unlike DeviceStatusBean it does not implement IModel, so
 * it cannot be passed to a DataBinder as is. Its accessors only store and return values.
 */
package cn.garrotro.quanjia.bean.sports;

import java.util.List;

public class SleepRankWeekBean {

    /**
     * status : 0
     * msg :
     * data : [{"duration":290,"profile_id":18,"nickname":"","effect_duration":290,"headpic":"","quality":0.78},{"duration":386,"profile_id":63,"nickname":"","effect_duration":386,"headpic":"","quality":0.826}]
     */

    private int status;
    private String msg;
    /**
     * duration : 290
     * profile_id : 18
     * nickname :
     * effect_duration : 290
     * headpic :
     * quality : 0.78
     */

    private List<DataEntity> data;

    public void setStatus(int status) {
        this.status = status;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setData(List<DataEntity> data) {
        this.data = data;
    }

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public List<DataEntity> getData() {
        return data;
    }

    /**
     * One ranking row keyed by profile_id; duration and effect_duration are ints, while nickname
     * and headpic are strings that may be empty, as in the sample.
     */
    public static class DataEntity {
        private int duration;
        private int profile_id;
        private String nickname;
        private int effect_duration;
        private String headpic;
        /**
         * Kept as a String although the sample gives a decimal such as 0.78, so any arithmetic
         * needs a parse first, e.g. Double.parseDouble("0.78").
         */
        private String quality;

        public void setDuration(int duration) {
            this.duration = duration;
        }

        public void setProfile_id(int profile_id) {
            this.profile_id = profile_id;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public void setEffect_duration(int effect_duration) {
            this.effect_duration = effect_duration;
        }

        public void setHeadpic(String headpic) {
            this.headpic = headpic;
        }

        public void setQuality(String quality) {
            this.quality = quality;
        }

        public int getDuration() {
            return duration;
        }

        public int getProfile_id() {
            return profile_id;
        }

        public String getNickname() {
            return nickname;
        }

        public int getEffect_duration() {
            return effect_duration;
        }

        public String getHeadpic() {
            return headpic;
        }

        public String getQuality() {
            return quality;
        }
    }
}
