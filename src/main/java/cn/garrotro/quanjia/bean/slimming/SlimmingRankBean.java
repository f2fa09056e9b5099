/*
 * One page of the ranking. DataEntity carries page_num, total_pages and total beside the ranks
 * list, so a pager can tell when page_num has reached total_pages.
 */
package cn.garrotro.quanjia.bean.slimming;

import java.util.List;

/**
 * Reply of v1/slimming/rank: one page of the weight-loss ranking (nickname, kg lost, head
 * picture) with the paging numbers and the total count.
 */
public class SlimmingRankBean extends BaseBean {

    private DataEntity data;

    public DataEntity getData() {
        return data;
    }

    public static class DataEntity {
        private int page_num;
        private int total_pages;
        private int total;
        /**
         * Stays null when nothing assigns it, so check it before iterating.
         */
        private List<RanksEntity> ranks;

        public int getPage_num() {
            return page_num;
        }

        public int getTotal_pages() {
            return total_pages;
        }

        public int getTotal() {
            return total;
        }

        public List<RanksEntity> getRanks() {
            return ranks;
        }

        public static class RanksEntity {
            private String nickname;
            /**
             * Kilograms lost, kept as text the way the reply sends it, so it must be parsed before
             * any arithmetic.
             */
            private String weight_reduce;
            private String headpic;

            public String getNickname() {
                return nickname;
            }

            public String getWeight_reduce() {
                return weight_reduce;
            }

            public String getHeadpic() {
                return headpic;
            }
        }
    }
}
