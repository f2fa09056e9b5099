/*
 * Carries one ordered service's fields, written through setters only. An unset int stays 0 and an
 * unset string stays null.
 */
package cn.garrotro.quanjia.bean;

import java.io.Serializable;

/**
 * State of one service a family member has ordered (an element of "serverStatus").
 */
public class ServerStatusItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private int order_status;
	/**
	 * The shop id is text, while the status and class fields beside it are numbers.
	 */
	private String shop_id;
	private int newsclass;
	private String newsname;
	private String shop_name;
	private int index;

	public void setOrder_status(int order_status) {
		this.order_status = order_status;
	}

	public void setShop_id(String shop_id) {
		this.shop_id = shop_id;
	}

	public void setNewsclass(int newsclass) {
		this.newsclass = newsclass;
	}

	public void setNewsname(String newsname) {
		this.newsname = newsname;
	}

	public void setShop_name(String shop_name) {
		this.shop_name = shop_name;
	}

	public void setIndex(int index) {
		this.index = index;
	}
}
