/*
 * Holds one record of four int and five String fields and makes it Parcelable so it can be passed
 * between Android components. writeToParcel and the public Parcel constructor mirror each other,
 * writing and reading the values in the same order with a mix of writeInt and writeString calls.
 * toString lists every field in one line.
 */
package cn.garrotro.quanjia.bean.careold;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 代金券对象bean
 */
public class DaiJinQuan implements Parcelable {
    /**
     * Int fields start at 0 and String fields at null when no setter runs, so a 0 here cannot be
     * told apart from a value that was never set.
     */
    private int id;
    private int coupon_id;
    private String coupon_name;
    private int coupon_value;
    private int stint_value;
    private String stint_str;
    private String coupon_code;
    private String coupon_note;
    private String coupon_validate;


    public String getCoupon_code() {
        return coupon_code;
    }

    public void setCoupon_code(String coupon_code) {
        this.coupon_code = coupon_code;
    }

    public String getCoupon_note() {
        return coupon_note;
    }

    public void setCoupon_note(String coupon_note) {
        this.coupon_note = coupon_note;
    }

    public String getCoupon_validate() {
        return coupon_validate;
    }

    public void setCoupon_validate(String coupon_validate) {
        this.coupon_validate = coupon_validate;
    }


    /**
     * Needed alongside the Parcel constructor, which would otherwise remove the implicit
     * no-argument one; super() only runs Object's constructor.
     */
    public DaiJinQuan() {
        super();
    }


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCoupon_id() {
        return coupon_id;
    }

    public void setCoupon_id(int coupon_id) {
        this.coupon_id = coupon_id;
    }


    public String getCoupon_name() {
        return coupon_name;
    }

    public void setCoupon_name(String coupon_name) {
        this.coupon_name = coupon_name;
    }

    public int getCoupon_value() {
        return coupon_value;
    }

    public void setCoupon_value(int coupon_value) {
        this.coupon_value = coupon_value;
    }

    public int getStint_value() {
        return stint_value;
    }

    public void setStint_value(int stint_value) {
        this.stint_value = stint_value;
    }

    public String getStint_str() {
        return stint_str;
    }

    public void setStint_str(String stint_str) {
        this.stint_str = stint_str;
    }

    @Override
    public String toString() {
        // String concatenation renders null fields as the text "null", so this method does not
        // throw on a partly filled object.
        return "DaiJinQuan [id=" + id + ", coupon_id=" + coupon_id
                + ", coupon_name=" + coupon_name + ", coupon_value="
                + coupon_value + ", stint_value=" + stint_value
                + ", stint_str=" + stint_str + ", coupon_code=" + coupon_code
                + ", coupon_note=" + coupon_note + ", coupon_validate="
                + coupon_validate+ "]";
    }

    /**
     * The platform looks up this field by the name CREATOR, so it must stay public, static and
     * named CREATOR. createFromParcel delegates to the Parcel constructor.
     */
    public static final Parcelable.Creator<DaiJinQuan> CREATOR = new Parcelable.Creator<DaiJinQuan>() {
        @Override
        public DaiJinQuan createFromParcel(Parcel in) {
            return new DaiJinQuan(in);
        }

        @Override
        public DaiJinQuan[] newArray(int size) {
            return new DaiJinQuan[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The type sequence is int, int, String, int, int, then four Strings, and the constructor
        // must read the same types in the same order. Reading an int where a String was written
        // would misalign every value after it.
        dest.writeInt(this.id);
        dest.writeInt(this.coupon_id);
        dest.writeString(this.coupon_name);
        dest.writeInt(this.coupon_value);
        dest.writeInt(this.stint_value);
        dest.writeString(this.stint_str);
        dest.writeString(this.coupon_code);
        dest.writeString(this.coupon_note);
        dest.writeString(this.coupon_validate);
    }

    /**
     * Public, so any caller can use it, but the Parcel must be positioned at data written by
     * writeToParcel.
     */
    public DaiJinQuan(Parcel in) {
        this.id = in.readInt();
        this.coupon_id = in.readInt();
        this.coupon_name = in.readString();
        this.coupon_value = in.readInt();
        this.stint_value = in.readInt();
        this.stint_str = in.readString();
        this.coupon_code = in.readString();
        this.coupon_note = in.readString();
        this.coupon_validate = in.readString();
    }
}
