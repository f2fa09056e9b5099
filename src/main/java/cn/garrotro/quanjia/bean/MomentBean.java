/*
 * Holds one circle as an id, a title, a logo path, a reply count and an article count, with plain
 * setters and getters that check nothing. It implements Serializable, and every field is an int or
 * a String, so instances can pass through Java serialization whole.
 */
package cn.garrotro.quanjia.bean;

import java.io.Serializable;

/**
 * 孕手册圈子bean
 */
public class MomentBean implements Serializable{


    /**
     * The id and the counts default to zero and the strings to null until the setters run.
     */
    private int circle_id;
    private String circle_title;
    private String circle_logo;
    private int replys;
    private int articles;

    public void setCircle_id(int circle_id) {
        this.circle_id = circle_id;
    }

    public void setCircle_title(String circle_title) {
        this.circle_title = circle_title;
    }

    public void setCircle_logo(String circle_logo) {
        this.circle_logo = circle_logo;
    }

    public void setReplys(int replys) {
        this.replys = replys;
    }

    public void setArticles(int articles) {
        this.articles = articles;
    }

    public int getCircle_id() {
        return circle_id;
    }

    public String getCircle_title() {
        return circle_title;
    }

    public String getCircle_logo() {
        return circle_logo;
    }

    public int getReplys() {
        return replys;
    }

    public int getArticles() {
        return articles;
    }

    @Override
    public String toString() {
        // Builds a debug string quoting the title and logo, so unset strings print as null.
        return "MomentBean{" +
                "circle_id=" + circle_id +
                ", circle_title='" + circle_title + '\'' +
                ", circle_logo='" + circle_logo + '\'' +
                ", replys=" + replys +
                ", articles=" + articles +
                '}';
    }
}
