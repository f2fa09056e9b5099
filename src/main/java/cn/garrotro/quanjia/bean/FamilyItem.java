/*
 * Models one family member together with that member's service statuses, and parses a server JSON
 * response into a list of such members. The static parser reads a boolean under "type", walks the
 * "memArray" array, and fills a new member from each element through the setters. For each member
 * it also builds a ServerStatusItem list from that element's "serverStatus" array. The second
 * constructor serves a simpler name-and-icon use and leaves the parsed fields at Java defaults.
 */
package cn.garrotro.quanjia.bean;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import cn.garrotro.quanjia.common.URLs;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FamilyItem implements Serializable {
    /**
     * A UI flag that starts false; the parser never sets it, only setShow does.
     */
    private boolean isShow = false;
    private String mem_mobile;

    private int health;
    private int fs_id;
    private String healthdate;
    private int memuseid;
    private String fsname;
    private String memheadpic;
    private String info;
    private int fsmemid;

    /**
     * Set only by the name-and-icon constructor or the matching setters; the parser leaves the
     * icon and the name null.
     */
    private Drawable familylisticon;
    private String name;
    private List<ServerStatusItem> serverstatuslist;
    /**
     * Public and never assigned in this class, so it stays null until a caller sets it directly.
     */
    public Bitmap iconBitmap;

    /**
     * Gives the parsed ints zero and the parsed strings empty text, so their getters return no
     * null before parsing; mem_mobile, name, the icons and the status list still start null.
     */
    public FamilyItem() {
        health = 0;
        fs_id = 0;
        healthdate = "";
        memuseid = 0;
        fsname = "";
        memheadpic = "";
        info = "";
        fsmemid = 0;
        isShow = false;
    }

    /**
     * Leaves every other field at Java defaults, so healthdate, fsname, memheadpic and info are
     * null here rather than empty.
     */
    public FamilyItem(String name, Drawable familylisticon) {
        this.name = name;
        this.familylisticon = familylisticon;
    }

    public Drawable getFamilylisticon() {
        return familylisticon;
    }

    public void setFamilylisticon(Drawable familylisticon) {
        this.familylisticon = familylisticon;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isShow() {
        return isShow;
    }

    public void setShow(boolean isShow) {
        this.isShow = isShow;
    }

    public String getMem_mobile() {
        return mem_mobile;
    }

    public void setMem_mobile(String mem_mobile) {
        this.mem_mobile = mem_mobile;
    }

    public int getHealth() {
        return health;
    }

    public void setHealth(int health) {
        this.health = health;
    }

    public String getHealthdate() {
        return healthdate;
    }

    public int getFs_id() {
        return fs_id;
    }

    public void setFs_id(int fs_id) {
        this.fs_id = fs_id;
    }

    public void setHealthdate(String healthdate) {
        this.healthdate = healthdate;
    }

    public int getMemuseid() {
        return memuseid;
    }

    public void setMemuseid(int memuseid) {
        this.memuseid = memuseid;
    }

    public String getFsname() {
        return fsname;
    }

    public void setFsname(String fsname) {
        this.fsname = fsname;
    }

    public String getMemheadpic() {
        return memheadpic;
    }

    public void setMemheadpic(String memheadpic) {
        this.memheadpic = memheadpic;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public List<ServerStatusItem> getServerstatuslist() {
        return serverstatuslist;
    }

    public void setServerstatuslist(List<ServerStatusItem> serverstatuslist) {
        this.serverstatuslist = serverstatuslist;
    }

    public int getFsmemid() {
        return fsmemid;
    }

    public void setFsmemid(int fsmemid) {
        this.fsmemid = fsmemid;
    }

    /**
     * Returns an empty list when "type" is false. A JSONException from malformed text or from a
     * missing or mistyped key is printed and swallowed, so the result holds only the members fully
     * parsed before the failure; for example, if the third element lacks "info", only the first
     * two come back.
     */
    public static List<FamilyItem> myServicefromJSON(String response) throws Exception {
        List<FamilyItem> familylist = new ArrayList<FamilyItem>();
        try {
            JSONObject jsonObject = new JSONObject(response);
            boolean success = jsonObject.getBoolean("type");
            if (success) {
                JSONArray jsonArray = jsonObject.getJSONArray("memArray");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    FamilyItem family = new FamilyItem();
                    List<ServerStatusItem> serverstatus = new ArrayList<>();
                    family.setHealth(object.getInt("health"));
                    family.setHealthdate(object.getString("health_date"));
                    family.setMemuseid(object.getInt("mem_userid"));
                    family.setFsmemid(object.getInt("fs_mem_id"));
                    family.setFs_id(object.getInt("fs_id"));
                    family.setFsname(object.getString("fs_name"));
                    family.setMem_mobile(object.getString("mem_mobile"));
                    family.setInfo(object.getString("info"));
                    family.setMemheadpic("http://" + URLs.HOST + object.getString("mem_headpic"));
                    // getJSONArray throws when the key is missing or not an array, which ends all
                    // parsing through the catch below.
                    JSONArray array = object.getJSONArray("serverStatus");
                    if (null != array)
                        for (int j = 0; j < array.length(); j++) {
                            JSONObject object2 = array.getJSONObject(j);
                            ServerStatusItem serverStatusItem = new ServerStatusItem();
                            serverStatusItem.setOrder_status(object2.getInt("order_status"));
                            serverStatusItem.setShop_id(object2.getString("shop_id"));
                            serverStatusItem.setNewsclass(object2.getInt("newsclass"));
                            serverStatusItem.setNewsname(object2.getString("newsname"));
                            serverStatusItem.setShop_name(object2.getString("shop_name"));
                            serverStatusItem.setIndex(object2.getInt("index"));
                            serverstatus.add(serverStatusItem);
                        }
                    // Each member gets its own new list, which is empty when serverStatus is an
                    // empty array.
                    family.setServerstatuslist(serverstatus);
                    familylist.add(family);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return familylist;
    }

}
