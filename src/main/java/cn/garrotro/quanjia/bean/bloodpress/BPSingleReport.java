/*
 * Carries one report as 23 String fields and lets it travel between Android components by
 * implementing Parcelable. writeToParcel writes the fields in a fixed sequence, and the protected
 * Parcel constructor reads them back in that same sequence. CREATOR calls that constructor when
 * the platform rebuilds the object. The getters and setters only store and return strings, with no
 * parsing of numeric-looking values such as high_press or heart_rate.
 */
package cn.garrotro.quanjia.bean.bloodpress;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 血压单人饼图Bean
 */

public class BPSingleReport implements Parcelable{

    /**
     * Every field is a String, even counts and readings, so callers must parse them. A null value
     * survives a parcel round trip because writeString and readString both accept null.
     */
    private String measure_time;
    private String bloodpress_level;
    private String heart_rate_level;
    private String bloodpressure_trend;
    /**
     * The three nearweek values are stored independently; nothing here checks that abnormal plus
     * normal equals the total.
     */
    private String nearweek_abnormal_times;
    private String nearweek_normal_times;
    private String nearweek_total_count;
    private String high_press;
    private String low_press;
    private String heart_rate;
    private String press_dis;
    private String tip;
    private String advise_desc;
    private String step;
    private String advice_step;
    private String sleep;
    private String advice_sleep;
    private String weight;
    private String advice_weight;
    private String m_times;
    private String advice_times;
    /**
     * height and today_flag are declared last and are also the last two values written and read. A
     * new field can therefore be appended at the end of both writeToParcel and the Parcel
     * constructor without disturbing the earlier positions.
     */
    private String height;
    private String today_flag;

    public String getToday_flag() {
        return today_flag;
    }

    public void setToday_flag(String today_flag) {
        this.today_flag = today_flag;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    /**
     * Returns the same static CREATOR instance. The platform finds CREATOR by its field name, so
     * that field must stay public, static and named CREATOR whatever this getter does.
     */
    public static Parcelable.Creator<BPSingleReport> getCREATOR() {
        return CREATOR;
    }

    /**
     * createFromParcel delegates all field reading to the protected constructor. newArray only
     * allocates an array of the requested size, filled with nulls.
     */
    public static final Parcelable.Creator<BPSingleReport> CREATOR = new Parcelable.Creator<BPSingleReport>() {
        @Override
        public BPSingleReport createFromParcel(Parcel source) {
            return new BPSingleReport(source);
        }

        @Override
        public BPSingleReport[] newArray(int size) {
            return new BPSingleReport[size];
        }
    };

    public void setMeasure_time(String measure_time) {
        this.measure_time = measure_time;
    }

    public void setBloodpress_level(String bloodpress_level) {
        this.bloodpress_level = bloodpress_level;
    }

    public void setHeart_rate_level(String heart_rate_level) {
        this.heart_rate_level = heart_rate_level;
    }

    public void setBloodpressure_trend(String bloodpressure_trend) {
        this.bloodpressure_trend = bloodpressure_trend;
    }

    public void setNearweek_abnormal_times(String nearweek_abnormal_times) {
        this.nearweek_abnormal_times = nearweek_abnormal_times;
    }

    public void setNearweek_normal_times(String nearweek_normal_times) {
        this.nearweek_normal_times = nearweek_normal_times;
    }

    public void setNearweek_total_count(String nearweek_total_count) {
        this.nearweek_total_count = nearweek_total_count;
    }

    public void setHigh_press(String high_press) {
        this.high_press = high_press;
    }

    public void setLow_press(String low_press) {
        this.low_press = low_press;
    }

    public void setHeart_rate(String heart_rate) {
        this.heart_rate = heart_rate;
    }

    public void setPress_dis(String press_dis) {
        this.press_dis = press_dis;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public void setAdvise_desc(String advise_desc) {
        this.advise_desc = advise_desc;
    }

    public void setStep(String step) {
        this.step = step;
    }

    public void setAdvice_step(String advice_step) {
        this.advice_step = advice_step;
    }

    public void setSleep(String sleep) {
        this.sleep = sleep;
    }

    public void setAdvice_sleep(String advice_sleep) {
        this.advice_sleep = advice_sleep;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public void setAdvice_weight(String advice_weight) {
        this.advice_weight = advice_weight;
    }

    public void setM_times(String m_times) {
        this.m_times = m_times;
    }

    public void setAdvice_times(String advice_times) {
        this.advice_times = advice_times;
    }

    public String getMeasure_time() {
        return measure_time;
    }

    public String getBloodpress_level() {
        return bloodpress_level;
    }

    public String getHeart_rate_level() {
        return heart_rate_level;
    }

    public String getBloodpressure_trend() {
        return bloodpressure_trend;
    }

    public String getNearweek_abnormal_times() {
        return nearweek_abnormal_times;
    }

    public String getNearweek_normal_times() {
        return nearweek_normal_times;
    }

    public String getNearweek_total_count() {
        return nearweek_total_count;
    }

    public String getHigh_press() {
        return high_press;
    }

    public String getLow_press() {
        return low_press;
    }

    public String getHeart_rate() {
        return heart_rate;
    }

    public String getPress_dis() {
        return press_dis;
    }

    public String getTip() {
        return tip;
    }

    public String getAdvise_desc() {
        return advise_desc;
    }

    public String getStep() {
        return step;
    }

    public String getAdvice_step() {
        return advice_step;
    }

    public String getSleep() {
        return sleep;
    }

    public String getAdvice_sleep() {
        return advice_sleep;
    }

    public String getWeight() {
        return weight;
    }

    public String getAdvice_weight() {
        return advice_weight;
    }

    public String getM_times() {
        return m_times;
    }

    public String getAdvice_times() {
        return advice_times;
    }

    /**
     * Leaves every field null. It must be declared explicitly because declaring the Parcel
     * constructor removes Java's implicit no-argument constructor.
     */
    public BPSingleReport() {
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor, which is the only special content
        // the Parcelable contract flags.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A Parcel stores no field names, so each writeString here must line up with the
        // readString at the same position in the constructor. For example, swapping high_press and
        // low_press in only one of the two would silently exchange those values after a round
        // trip. The flags argument is not used.
        dest.writeString(this.measure_time);
        dest.writeString(this.bloodpress_level);
        dest.writeString(this.heart_rate_level);
        dest.writeString(this.bloodpressure_trend);
        dest.writeString(this.nearweek_abnormal_times);
        dest.writeString(this.nearweek_normal_times);
        dest.writeString(this.nearweek_total_count);
        dest.writeString(this.high_press);
        dest.writeString(this.low_press);
        dest.writeString(this.heart_rate);
        dest.writeString(this.press_dis);
        dest.writeString(this.tip);
        dest.writeString(this.advise_desc);
        dest.writeString(this.step);
        dest.writeString(this.advice_step);
        dest.writeString(this.sleep);
        dest.writeString(this.advice_sleep);
        dest.writeString(this.weight);
        dest.writeString(this.advice_weight);
        dest.writeString(this.m_times);
        dest.writeString(this.advice_times);
        dest.writeString(this.height);
        dest.writeString(this.today_flag);
    }

    protected BPSingleReport(Parcel in) {
        // Reads in exactly the order writeToParcel writes, ending with height and then today_flag.
        // Reading one string too few or too many would shift every later field by one position.
        this.measure_time = in.readString();
        this.bloodpress_level = in.readString();
        this.heart_rate_level = in.readString();
        this.bloodpressure_trend = in.readString();
        this.nearweek_abnormal_times = in.readString();
        this.nearweek_normal_times = in.readString();
        this.nearweek_total_count = in.readString();
        this.high_press = in.readString();
        this.low_press = in.readString();
        this.heart_rate = in.readString();
        this.press_dis = in.readString();
        this.tip = in.readString();
        this.advise_desc = in.readString();
        this.step = in.readString();
        this.advice_step = in.readString();
        this.sleep = in.readString();
        this.advice_sleep = in.readString();
        this.weight = in.readString();
        this.advice_weight = in.readString();
        this.m_times = in.readString();
        this.advice_times = in.readString();
        this.height = in.readString();
        this.today_flag = in.readString();
    }
}
