/*
 * Carries the result of a food detail lookup: the inherited BaseBean part plus data, which wraps a
 * single FoodEntity under food. FoodEntity is a flat holder of the food's id, name, heat, picture,
 * level, category, effect and value texts, and four nutri_ amounts. Callers reach a field through
 * getData().getFood(), and either step returns null when that part was never set, so both need a
 * null check.
 */
package cn.garrotro.quanjia.bean.slimming;

/**
 * 食物详情
 */
public class FoodDetailsBean extends BaseBean{

    /**
     * Null until setData is called; check it before calling getFood.
     */
    private DataEntity data;

    public void setData(DataEntity data) {
        this.data = data;
    }

    public DataEntity getData() {
        return data;
    }

    /**
     * Wrapper whose only content is food.
     */
    public static class DataEntity {
        private FoodEntity food;

        public void setFood(FoodEntity food) {
            this.food = food;
        }

        public FoodEntity getFood() {
            return food;
        }

        /**
         * Plain holder: setters store values unchanged and getters return them, so no range or
         * unit checks happen here. Unset numbers read as 0 and unset strings as null.
         */
        public static class FoodEntity {
            private int food_id;
            private String food_name;
            /**
             * heat is a whole number, while the nutri_ amounts below are doubles and keep their
             * fractional parts.
             */
            private int heat;
            /**
             * food_pic and food_level are kept as raw strings; nothing here parses them.
             */
            private String food_pic;
            private String food_level;
            /**
             * cate_id and cate_name arrive with the food; they are not checked against any
             * category list.
             */
            private int cate_id;
            private String cate_name;
            private String food_effect;
            private String food_value;
            private double nutri_carbo;
            private double nutri_fat;
            private double nutri_protein;
            private double nutri_cell;

            public void setFood_id(int food_id) {
                this.food_id = food_id;
            }

            public void setFood_name(String food_name) {
                this.food_name = food_name;
            }

            public void setHeat(int heat) {
                this.heat = heat;
            }

            public void setFood_pic(String food_pic) {
                this.food_pic = food_pic;
            }

            public void setFood_level(String food_level) {
                this.food_level = food_level;
            }

            public void setCate_id(int cate_id) {
                this.cate_id = cate_id;
            }

            public void setCate_name(String cate_name) {
                this.cate_name = cate_name;
            }

            public void setFood_effect(String food_effect) {
                this.food_effect = food_effect;
            }

            public void setFood_value(String food_value) {
                this.food_value = food_value;
            }

            public void setNutri_carbo(double nutri_carbo) {
                this.nutri_carbo = nutri_carbo;
            }

            public void setNutri_fat(double nutri_fat) {
                this.nutri_fat = nutri_fat;
            }

            public void setNutri_protein(double nutri_protein) {
                this.nutri_protein = nutri_protein;
            }

            public void setNutri_cell(double nutri_cell) {
                this.nutri_cell = nutri_cell;
            }

            public int getFood_id() {
                return food_id;
            }

            public String getFood_name() {
                return food_name;
            }

            public int getHeat() {
                return heat;
            }

            public String getFood_pic() {
                return food_pic;
            }

            public String getFood_level() {
                return food_level;
            }

            public int getCate_id() {
                return cate_id;
            }

            public String getCate_name() {
                return cate_name;
            }

            public String getFood_effect() {
                return food_effect;
            }

            public String getFood_value() {
                return food_value;
            }

            public double getNutri_carbo() {
                return nutri_carbo;
            }

            public double getNutri_fat() {
                return nutri_fat;
            }

            public double getNutri_protein() {
                return nutri_protein;
            }

            public double getNutri_cell() {
                return nutri_cell;
            }
        }
    }
}
