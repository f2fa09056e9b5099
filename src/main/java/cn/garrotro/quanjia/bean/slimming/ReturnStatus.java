package cn.garrotro.quanjia.bean.slimming;

/**
 * Reply of the slimming POST calls (weight record, target): data.OK tells whether the save worked.
 */
public class ReturnStatus extends BaseBean {

    /**
     * Null when the reply has no data.
     */
    private DataEntity data;

    public DataEntity getData() {
        return data;
    }

    public static class DataEntity {
        /**
         * False when absent.
         */
        private boolean OK;

        public boolean isOK() {
            return OK;
        }
    }
}
