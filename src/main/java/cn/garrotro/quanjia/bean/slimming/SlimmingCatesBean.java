/*
 * Carries a food category list: the inherited BaseBean part plus data, whose cates list holds one
 * CatesEntity per category with its id, name, description and picture string. getData and getCates
 * each return null when not set.
 */
package cn.garrotro.quanjia.bean.slimming;

import java.util.List;

/**
 * 食物分类列表
 */
public class SlimmingCatesBean extends BaseBean {
    private DataEntity data;

    public void setData(DataEntity data) {
        this.data = data;
    }

    public DataEntity getData() {
        return data;
    }

    public static class DataEntity {
        /**
         * Returned as the same list that was set, in the order it was supplied; nothing removes
         * duplicates.
         */
        private List<CatesEntity> cates;

        public void setCates(List<CatesEntity> cates) {
            this.cates = cates;
        }

        public List<CatesEntity> getCates() {
            return cates;
        }

        /**
         * Plain value holder; cate_id is its only numeric field and reads 0 when unset.
         */
        public static class CatesEntity {
            private String cate_pic;
            private String cate_name;
            private int cate_id;
            private String cate_desc;

            public void setCate_pic(String cate_pic) {
                this.cate_pic = cate_pic;
            }

            public void setCate_name(String cate_name) {
                this.cate_name = cate_name;
            }

            public void setCate_id(int cate_id) {
                this.cate_id = cate_id;
            }

            public void setCate_desc(String cate_desc) {
                this.cate_desc = cate_desc;
            }

            public String getCate_pic() {
                return cate_pic;
            }

            public String getCate_name() {
                return cate_name;
            }

            public int getCate_id() {
                return cate_id;
            }

            public String getCate_desc() {
                return cate_desc;
            }
        }
    }
}
