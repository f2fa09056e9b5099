/*
 * Holds one response made of a member status, a member tip text and a list of clinics, each clinic
 * given as a name and an int number. These sit in the same status, msg and data envelope used
 * elsewhere in this package. All classes are plain mutable holders: setters store values
 * unchanged, and references stay null until they are set.
 */
package cn.garrotro.quanjia.bean.doctorconsultation;

import java.util.List;

public class StateAndDepartment {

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

    public static class DataEntity {

        /**
         * Raw int with no meaning assigned in this class. It reads 0 until set.
         */
        private int member_status;
        private String member_tips;
        /**
         * Stored and returned by reference, and null until setClinicArr is called.
         */
        private List<ClinicArrEntity> clinicArr;

        public void setMember_status(int member_status) {
            this.member_status = member_status;
        }

        public void setMember_tips(String member_tips) {
            this.member_tips = member_tips;
        }

        public void setClinicArr(List<ClinicArrEntity> clinicArr) {
            this.clinicArr = clinicArr;
        }

        public int getMember_status() {
            return member_status;
        }

        public String getMember_tips() {
            return member_tips;
        }

        public List<ClinicArrEntity> getClinicArr() {
            return clinicArr;
        }

        public static class ClinicArrEntity {

            private String clinic_name;
            private int clinic_no;

            public void setClinic_name(String clinic_name) {
                this.clinic_name = clinic_name;
            }

            public void setClinic_no(int clinic_no) {
                this.clinic_no = clinic_no;
            }

            public String getClinic_name() {
                return clinic_name;
            }

            public int getClinic_no() {
                return clinic_no;
            }
        }
    }
}
