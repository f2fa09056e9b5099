package cn.garrotro.quanjia.bean;

import java.io.Serializable;

/**
 * One article of a topic search result (an element of "article_list", filled by Gson).
 */
public class TopicListBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Names match the keys of each "article_list" element.
	 */
	private int article_id;
	private String article_title;

	public int getArticle_id() {
		return article_id;
	}

	public String getArticle_title() {
		return article_title;
	}
}
