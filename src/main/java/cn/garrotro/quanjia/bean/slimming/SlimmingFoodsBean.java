package cn.garrotro.quanjia.bean.slimming;

import java.util.List;

/**
 * Reply of the food list and food search calls: one page of foods (id, name, heat per 100 g,
 * picture url) with the paging numbers.
 */
public class SlimmingFoodsBean extends BaseBean {

    private DataEntity data;

    public DataEntity getData() {
        return data;
    }

    public static class DataEntity {
        /**
         * Use these two to decide whether another page exists.
         */
        private int page_num;
        private int total_pages;
        /**
         * Null when the reply has no foods.
         */
        private List<FoodsEntity> foods;

        public int getPage_num() {
            return page_num;
        }

        public int getTotal_pages() {
            return total_pages;
        }

        public List<FoodsEntity> getFoods() {
            return foods;
        }

        public static class FoodsEntity {
            private int food_id;
            private String food_name;
            /**
             * Heat per 100 g, kept as text; parse it before doing arithmetic.
             */
            private String heat;
            private String food_pic;

            public int getFood_id() {
                return food_id;
            }

            public String getFood_name() {
                return food_name;
            }

            public String getHeat() {
                return heat;
            }

            public String getFood_pic() {
                return food_pic;
            }
        }
    }
}
