/*
 * Holds one home-page banner as an image id, an image URL, a jump type, a child type and a URL,
 * with plain setters and getters and a debug toString; nothing here validates or interprets the
 * type codes.
 */
package cn.garrotro.quanjia.bean;

/**
 * 主页Banner实体类
 */
public class MainBanner {
    private int id;// 图id
    private String image;// 图url
    private int jump_type;// 跳转类型
    private int child_type;// 子类型
    /**
     * Stored and returned exactly as given, and toString prints it quoted, so an unset value shows
     * as null.
     */
    private String url;

    public int getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public int getJump_type() {
        return jump_type;
    }

    public int getChild_type() {
        return child_type;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setJump_type(int jump_type) {
        this.jump_type = jump_type;
    }

    public void setChild_type(int child_type) {
        this.child_type = child_type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return "MainBanner{" +
                "id=" + id +
                ", image='" + image + '\'' +
                ", jump_type=" + jump_type +
                ", child_type=" + child_type +
                ", url='" + url + '\'' +
                '}';
    }
}
