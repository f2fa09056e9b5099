package cn.garrotro.quanjia.bean.sports;

import java.util.List;

/**
 * Reply of v1/sport/ranking (week or month): one row per user with nickname, steps, distance (m)
 * and head picture url.
 */
public class RankWeekBean {

    private int status;
    private String msg;
    private List<DataEntity> data;

    public List<DataEntity> getData() {
        return data;
    }

    public static class DataEntity {
        /**
         * Read by no getter.
         */
        private int profile_id;
        private String nickname;
        private String step;
        private String distance;
        private String headpic;

        public String getNickname() {
            return nickname;
        }

        public String getStep() {
            return step;
        }

        public String getDistance() {
            return distance;
        }

        public String getHeadpic() {
            return headpic;
        }
    }
}
