/*
 * Holds one item record of String, int and boolean values behind plain getters and setters, with
 * no serialization support. Unlike the other beans here, most String fields start non-null, so
 * their getters return a String even when the matching setter was never called.
 */
package cn.garrotro.quanjia.bean.careold;

public class EbanDevice {

	private int shopId;/* <商品id> */
	private String sbName = "";/* <商品名称> */
	private String appFile = "";/*
								 * <测试时使用的静态html需要加载的url地址，正常静
								 * 态html存放于app包内 >
								 */
	private String sbNote = "";/* <商品描述 html> */
	private String js = "";/* <按需求是否添加通信安全> */
	private String params = "";/* <网络请求参数> */
	private int saleprice;/* <交易价单位(分)> */
	private int expressPrice;/* <快递费单位(分)> */
	private int stock;/* <商品剩余库存> */
	/**
	 * isPay starts at 0 rather than relying on the default. The field note beside it gives the
	 * meaning of each value.
	 */
	private int isPay = 0;/* <1：不支持：0：支持 > */
	private int shopType;//0预售
	private int isOpen;
	/**
	 * isBanding is a boxed Boolean. It starts as false, but setIsBanding(null) stores null, and
	 * unboxing getIsBanding() into a primitive boolean would then throw NullPointerException.
	 */
	private Boolean isBanding = false;
	private String privateId="";
	private boolean isBuy=false;

	public int getShopType() {
		return shopType;
	}

	public void setShopType(int shopType) {
		this.shopType = shopType;
	}

	/**
	 * The accessor names do not share one stem: the getter is getIsBuy and the setter is setBuy.
	 * Both use the primitive isBuy, which starts false.
	 */
	public boolean getIsBuy() {
		return isBuy;
	}

	public void setBuy(boolean isBuy) {
		this.isBuy = isBuy;
	}

	public int getIsOpen() {
		return isOpen;
	}

	public void setIsOpen(int isOpen) {
		this.isOpen = isOpen;
	}

	public String getPrivateId() {
		return privateId;
	}

	public void setPrivateId(String privateId) {
		this.privateId = privateId;
	}

	public Boolean getIsBanding() {
		return isBanding;
	}

	public void setIsBanding(Boolean isBanding) {
		this.isBanding = isBanding;
	}

	public int getShopId() {
		return shopId;
	}

	public void setShopId(int shopId) {
		this.shopId = shopId;
	}

	public String getSbName() {
		return sbName;
	}

	public void setSbName(String sbName) {
		this.sbName = sbName;
	}

	public String getSbNote() {
		return sbNote;
	}

	public void setSbNote(String sbNote) {
		this.sbNote = sbNote;
	}

	public int getSaleprice() {
		return saleprice;
	}

	public void setSaleprice(int saleprice) {
		this.saleprice = saleprice;
	}

	public int getExpressPrice() {
		return expressPrice;
	}

	public void setExpressPrice(int expressPrice) {
		this.expressPrice = expressPrice;
	}

	public int getStock() {
		return stock;
	}

	public void setStock(int stock) {
		this.stock = stock;
	}

	public int getIsPay() {
		return isPay;
	}

	public void setIsPay(int isPay) {
		this.isPay = isPay;
	}

	public String getJs() {
		return js;
	}

	public void setJs(String js) {
		this.js = js;
	}

	public String getParams() {
		return params;
	}

	public void setParams(String params) {
		this.params = params;
	}

	public String getAppFile() {
		return appFile;
	}

	public void setAppFile(String appFile) {
		this.appFile = appFile;
	}

}
