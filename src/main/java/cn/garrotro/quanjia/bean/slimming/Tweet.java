/*
 * Collects a moment while it is being composed. Scalar fields are set through setters. The
 * shared-article images list is handed out directly, and picked files are added or removed by
 * index. Both lists start empty, not null. getImages returns the live list, so callers change it
 * in place.
 */
package cn.garrotro.quanjia.bean.slimming;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import cn.garrotro.quanjia.bean.Doc;

/**
 * A moment being posted to a circle: title, body, labels, picked image files and, when sharing,
 * the shared article's images (Doc with "smallpic").
 */
public class Tweet implements Serializable {

    private int id;
    private int fsid;
    private int shareArtID;
    private int isShare;
    private int authorId;
    private int isPlaza;
    private String title;
    private String body;
    /**
     * All labels joined in one string rather than a list.
     */
    private String labelString;
    private List<Doc> images = new ArrayList<Doc>();
    /**
     * Has no getter; files are only added or removed by index here.
     */
    private List<File> files = new ArrayList<File>();

    public int getId() {
        return id;
    }

    public int getFsid() {
        return fsid;
    }

    public void setFsid(int fsid) {
        this.fsid = fsid;
    }

    public void setShareArtID(int shareArtID) {
        this.shareArtID = shareArtID;
    }

    public void setIsShare(int isShare) {
        this.isShare = isShare;
    }

    public void setAuthorId(int authorId) {
        this.authorId = authorId;
    }

    public void setIsPlaza(int isPlaza) {
        this.isPlaza = isPlaza;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setLabelString(String labelString) {
        this.labelString = labelString;
    }

    public List<Doc> getImages() {
        return images;
    }

    public void addFile(File file) {
        files.add(file);
    }

    /**
     * Removes by position and shifts later files down. An index outside 0..size-1 throws
     * IndexOutOfBoundsException.
     */
    public void deleteFile(int index) {
        files.remove(index);
    }
}
