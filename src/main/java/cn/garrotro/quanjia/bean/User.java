/*
 * Mutable bean for the logged-in account, with a getter and a setter for each field, so one object
 * can be filled from a reply and then edited field by field. It implements Serializable, so it can
 * travel in Intents or object streams. Every field is a String or a primitive.
 */
package cn.garrotro.quanjia.bean;

import java.io.Serializable;

/**
 * The logged-in account as the login, registration and user-info replies send it in "data".
 */
public class User implements Serializable {

	private String token;
	private int profile_id;
	private String account_name;
	private String level;
	private String mobile;
	private String nickname;
	private int sex;
	private String headpic;
	/**
	 * Held as text just as it is set; nothing here parses it as a date.
	 */
	private String birth;
	private int height;
	/**
	 * A double, unlike the int height, so fractional kilograms keep their decimals.
	 */
	private double weight;

	public String getToken() { return token; }
	public void setToken(String token) { this.token = token; }
	public int getProfile_id() { return profile_id; }
	public void setProfile_id(int profile_id) { this.profile_id = profile_id; }
	public String getAccount_name() { return account_name; }
	public void setAccount_name(String account_name) { this.account_name = account_name; }
	public String getLevel() { return level; }
	public void setLevel(String level) { this.level = level; }
	public String getMobile() { return mobile; }
	public void setMobile(String mobile) { this.mobile = mobile; }
	public String getNickname() { return nickname; }
	public void setNickname(String nickname) { this.nickname = nickname; }
	public int getSex() { return sex; }
	public void setSex(int sex) { this.sex = sex; }
	public String getHeadpic() { return headpic; }
	public void setHeadpic(String headpic) { this.headpic = headpic; }
	public String getBirth() { return birth; }
	public void setBirth(String birth) { this.birth = birth; }
	public int getHeight() { return height; }
	public void setHeight(int height) { this.height = height; }
	public double getWeight() { return weight; }
	public void setWeight(double weight) { this.weight = weight; }
}
