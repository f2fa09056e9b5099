package cn.garrotro.quanjia.bean.slimming;

/**
 * Reply of v1/slimming/bohe: one slimming plan entry with title, tips and the web page address.
 */
public class SlimmingPlanBean extends BaseBean {

    private DataEntity data;

    public DataEntity getData() {
        return data;
    }

    public static class DataEntity {
        /**
         * Each field is null when its key is absent.
         */
        private String title;
        private String tips;
        private String address;

        public String getTitle() {
            return title;
        }

        public String getTips() {
            return tips;
        }

        public String getAddress() {
            return address;
        }
    }
}
