/*
 * Represents one family member entry and turns a server JSON reply into a list of such entries.
 * myServicefromJSON parses the response and, only when status is 200, walks the data array. For
 * each element it builds a FamilyItem through the setters and attaches a list of ServerStatusItem
 * built from that element's serverStatus array. A JSONException is printed and rethrown as an
 * AppException; any other status yields an empty list.
 */
package cn.garrotro.quanjia.bean.careold;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import cn.garrotro.quanjia.api.AppException;
import cn.garrotro.quanjia.bean.ServerStatusItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FamilyItem implements Serializable {
	/**
	 * The two-argument constructor sets name, familylisticon and isShow's neighbours;
	 * myServicefromJSON never fills name or the icon.
	 */
	private String name;// 用于 管理家庭成员 界面
	private Drawable familylisticon;// 同上
	private boolean isShow = false;// 同上
	private String mem_mobile;
	private int health = 0;
	private int fs_id = 0;
    public long relation_id;//资源id
	private String healthdate = "";
	private int memuseid = 0;
	private String fsname = "";
	private String memheadpic = "";
	private String info = "";
	private String nickName;
	private int fsmemid = 0;
	private List<ServerStatusItem> serverstatuslist;
	public int sex;
	public Bitmap iconBitmap;

	/**
	 * Sets non-null defaults for most fields. name, mem_mobile, familylisticon, serverstatuslist
	 * and iconBitmap stay null, and sex stays 0.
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
         relation_id = 0;
         nickName="";
	}

	/**
	 * Sets only name and icon. Other fields keep their declaration initializers (for example
	 * health 0 and info ""), but nickName has no initializer, so it stays null here while the
	 * no-argument constructor sets it.
	 */
	public FamilyItem(String name, Drawable familylisticon) {
		this.name = name;
		this.familylisticon = familylisticon;
	}

	public Drawable getFamilylisticon() {
		return this.familylisticon;
	}

	public void setFamilylisticon(Drawable familylisticon) {
		this.familylisticon = familylisticon;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isShow() {
		return isShow;
	}

	public void setShow(boolean show) {
		isShow = show;
	}

	public String getMem_mobile() {
		return mem_mobile;
	}

	public void setMem_mobile(String mem_mobile) {
		this.mem_mobile = mem_mobile;
	}

	// ////健康管家相关
	public int getHealth() {
		return health;
	}

	public void setHealth(int health) {
		this.health = health;
	}

	public String getHealthdate() {
		return healthdate;
	}

	public  int getFs_id() {
		return fs_id;
	}

	public  void setFs_id(int fs_id) {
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

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public long getRelation_id() {
		return relation_id;
	}

	public void setRelation_id(long relation_id) {
		this.relation_id = relation_id;
	}

	// ============解析服务状态===========

	public static List<FamilyItem> myServicefromJSON(String response)
			throws AppException {
		// An empty list, not null, is returned when status is not 200 or data is absent.
		List<FamilyItem> familylist = new ArrayList<>();
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(response);
			// optInt returns 0 when status is missing or non-numeric, so such replies fall through
			// to the empty list.
			if (jsonObject.optInt("status") == 200) {

				JSONArray jsonArray = jsonObject.optJSONArray("data");
				// The null check in the loop condition ends the loop at once when data is missing
				// or is not an array.
				for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
					// getJSONObject throws JSONException when an element is not an object. This
					// aborts the whole parse instead of skipping that element.
					JSONObject jappcommon = jsonArray.getJSONObject(i);
					FamilyItem family = new FamilyItem();

					List<ServerStatusItem> serverstatus = new ArrayList<>();

					// The opt* calls return defaults instead of throwing, so missing keys never
					// stop the parse.
					family.setHealth(jappcommon.optInt("health_score"));
					family.setHealthdate(jappcommon.optString("health_date"));
					family.setMemuseid(jappcommon.optInt("be_followed_user"));
					// The JSON key relation_id is stored in fsmemid, not in the relation_id field.
					// This parser leaves that field at 0.
					family.setFsmemid(jappcommon.optInt("relation_id"));
					family.setFs_id(jappcommon.optInt("fs_id"));
					family.setNickName(jappcommon.optString("nickname"));
					family.setFsname(jappcommon.optString("relation_name"));
					family.setMem_mobile(jappcommon.optString("mobile"));
					family.setInfo(jappcommon.optString("info"));
					family.setMemheadpic(jappcommon.optString("headpic"));
					family.setSex(jappcommon.optInt("sex"));//1：男，2： 女
					
					// optJSONArray is looked up again on every pass. optJSONObject(k) yields null
					// for a non-object element, so the optInt call on it would throw
					// NullPointerException, which the JSONException catch does not cover.
					if (jappcommon.optJSONArray("serverStatus") != null) {
			
						for (int k = 0; k < jappcommon.optJSONArray(
								"serverStatus").length(); k++) {
							JSONObject jserverStatus = jappcommon.optJSONArray(
									"serverStatus").optJSONObject(k);
							ServerStatusItem serverStatusItem = new ServerStatusItem();
							serverStatusItem.setOrder_status(jserverStatus
									.optInt("order_status"));
							serverStatusItem.setShop_id(jserverStatus
									.optString("shop_id"));
							serverStatusItem.setNewsclass(jserverStatus
									.optInt("newsclass"));
							serverStatusItem.setNewsname(jserverStatus
									.optString("newsname"));
							serverStatusItem.setShop_name(jserverStatus
									.optString("shop_name"));
							serverStatusItem.setIndex(jserverStatus
									.optInt("index"));
							serverstatus.add(serverStatusItem);
						}
					}
				
					// Every parsed member gets a list, empty when serverStatus is absent, so
					// getServerstatuslist is non-null for items built here.
					family.setServerstatuslist(serverstatus);
					familylist.add(family);
				}
			}
		} catch (JSONException e) {
			// After printing, the error is wrapped by AppException.xml and thrown, so the caller
			// receives no partial list.
			e.printStackTrace();
			throw AppException.xml(e);
		}
		return familylist;
	}

	

}
