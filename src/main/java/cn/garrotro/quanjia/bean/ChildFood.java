/*
 * Holds one item of a second-level service page as a title, a numeric type, an image path and a
 * content id, each stored and returned through plain setters and getters that check nothing.
 */
package cn.garrotro.quanjia.bean;

/**
 * 服务二级页item 的实体类
 */
public class ChildFood {

    private String title;//标题
    private int type;//类型
    private String logo;//图片路径
    private int content_id;//内容id

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setContent_id(int content_id) {
        this.content_id = content_id;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public String getLogo() {
        return logo;
    }

    public int getContent_id() {
        return content_id;
    }

    @Override
    public String toString() {
        // Builds a debug string in which title and logo are quoted; a field never set prints as
        // null for strings and 0 for ints.
        return "ChildFood{" +
                "title='" + title + '\'' +
                ", type=" + type +
                ", logo='" + logo + '\'' +
                ", content_id=" + content_id +
                '}';
    }
}
