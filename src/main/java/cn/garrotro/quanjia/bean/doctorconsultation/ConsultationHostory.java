/*
 * Holds one consultation-history response. The envelope carries a status code and a message, and a
 * DataEntity carries the paging counters and a list of DataArrEntity records, one per consultation
 * entry. Every class here is a plain mutable holder: setters store values unchanged and getters
 * return them, so whatever fills these objects decides their content. Primitive fields read 0 and
 * references read null until they are set.
 */
package cn.garrotro.quanjia.bean.doctorconsultation;

import java.util.List;

/**
 * Top-level envelope. Nothing here checks status or msg before data is read.
 */
public class ConsultationHostory {

    /**
     * Null until setData is called, so a caller that reads the paging or the record list must
     * check it first.
     */
    private DataEntity data;
    private String msg;
    private int status;

    public void setData(DataEntity data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public DataEntity getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Paging block of the response. The four counters are stored independently, and nothing here
     * keeps total_pages consistent with total and page_size.
     */
    public static class DataEntity {

        private int total;
        private int page_no;
        private int total_pages;
        private int page_size;
        /**
         * The list is stored and handed back by reference, so changes a caller makes through
         * getDataArr show up in this object. It is null until set.
         */
        private List<DataArrEntity> dataArr;

        public void setTotal(int total) {
            this.total = total;
        }

        public void setPage_no(int page_no) {
            this.page_no = page_no;
        }

        public void setTotal_pages(int total_pages) {
            this.total_pages = total_pages;
        }

        public void setPage_size(int page_size) {
            this.page_size = page_size;
        }

        public void setDataArr(List<DataArrEntity> dataArr) {
            this.dataArr = dataArr;
        }

        public int getTotal() {
            return total;
        }

        public int getPage_no() {
            return page_no;
        }

        public int getTotal_pages() {
            return total_pages;
        }

        public int getPage_size() {
            return page_size;
        }

        public List<DataArrEntity> getDataArr() {
            return dataArr;
        }

        /**
         * One consultation record. Text fields such as image, audio and sex stay as strings and
         * are not parsed or checked here.
         */
        public static class DataArrEntity {

            private String image;
            private String problem_id;
            private int member_status;
            private String sex;
            private String clinic_name;
            private String audio;
            /**
             * Kept as a long, with no unit or conversion applied in this class.
             */
            private long time;
            private String title;
            private int age;
            /**
             * Stored as a raw int, like member_status. This class gives no meaning to either
             * value.
             */
            private int problem_status;

            public void setImage(String image) {
                this.image = image;
            }

            public void setProblem_id(String problem_id) {
                this.problem_id = problem_id;
            }

            public void setMember_status(int member_status) {
                this.member_status = member_status;
            }

            public void setSex(String sex) {
                this.sex = sex;
            }

            public void setClinic_name(String clinic_name) {
                this.clinic_name = clinic_name;
            }

            public void setAudio(String audio) {
                this.audio = audio;
            }

            public void setTime(long time) {
                this.time = time;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public void setAge(int age) {
                this.age = age;
            }

            public void setProblem_status(int problem_status) {
                this.problem_status = problem_status;
            }

            public String getImage() {
                return image;
            }

            public String getProblem_id() {
                return problem_id;
            }

            public int getMember_status() {
                return member_status;
            }

            public String getSex() {
                return sex;
            }

            public String getClinic_name() {
                return clinic_name;
            }

            public String getAudio() {
                return audio;
            }

            public long getTime() {
                return time;
            }

            public String getTitle() {
                return title;
            }

            public int getAge() {
                return age;
            }

            public int getProblem_status() {
                return problem_status;
            }
        }
    }
}
