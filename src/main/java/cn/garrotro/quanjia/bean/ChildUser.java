package cn.garrotro.quanjia.bean;

import java.io.Serializable;

/**
 * A child the user follows (one element of the relations list, filled by Gson).
 * An age of 0 means the child's profile is not complete yet.
 */
public class ChildUser implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Field names must match the reply keys, since Gson fills fields by name; renaming one leaves
	 * it at its default.
	 */
	private int relation_id;
	private int be_followed_user;
	private String relation_name;
	private String nickname;
	private String headpic;
	private int age;

	public int getRelation_id() {
		return relation_id;
	}

	public int getBe_followed_user() {
		return be_followed_user;
	}

	public String getRelation_name() {
		return relation_name;
	}

	public String getNickname() {
		return nickname;
	}

	public String getHeadpic() {
		return headpic;
	}

	public int getAge() {
		return age;
	}
}
