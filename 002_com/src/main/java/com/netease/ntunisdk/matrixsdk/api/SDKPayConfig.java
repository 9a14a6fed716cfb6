package com.netease.ntunisdk.matrixsdk.api;

/**
 * 
 * @description 支付参数
 *
 */
public class SDKPayConfig{
	public static final String QR_PIC_SIZE_S = "S";
	public static final String QR_PIC_SIZE_M= "M";
	public static final String QR_PIC_SIZE_L= "L";
	
	private int productCount = 1;
	private String serverId = "";
	private String roleId = "";
	private String reserved = "";
	private String notifyUrl = "";
	private String qrPicSize = SDKPayConfig.QR_PIC_SIZE_M;
	private String productType = "";
	/**
	 * Unlike the other strings, extra and coupons start as null.
	 */
	private String extra;
	private Object coupons;
	
	/**
	 * Keeps the field defaults: one product, empty strings and size M.
	 */
	public SDKPayConfig(){
		
	}
	
	/**
	 * 构造函数
	 * @param productCount 商品数量,默认为1
	 * @param serverId 服务器Id
	 * @param roleId 角色Id
	 * @param reserved 预留字段
	 * @param extra 透传参数
	 * @param notifyUrl 服务器回调通知url
	 */
	public SDKPayConfig(int productCount, String serverId, String roleId, String reserved, String extra, String notifyUrl){
		// Arguments are stored as given, so a null replaces the empty-string default. qrPicSize
		// keeps "M".
		this.productCount = productCount;
		this.serverId = serverId;
		this.roleId = roleId;
		this.reserved = reserved;
		this.extra = extra;
		this.notifyUrl = notifyUrl;
	}
	
	/**
	 * 设置商品数量
	 * @param productCount 商品数量
	 */
	public void setProductCount(int productCount){
		this.productCount = productCount;
	}
	
	/**
	 * 获取商品数量
	 * @return
	 */
	public int getProductCount(){
		return this.productCount;
	}
	
	/**
	 * 设置服务器Id
	 * @param serverId
	 */
	public void setServerId(String serverId){
		this.serverId = serverId;
	}
	
	/**
	 * 获取服务器Id
	 * @return
	 */
	public String getServerId(){
		return this.serverId;
	}
	
	/**
	 * 设置角色Id
	 * @param roleId
	 */
	public void setRoleId(String roleId){
		this.roleId = roleId;
	}
	
	/**
	 * 获取角色Id
	 * @return
	 */
	public String getRoleId(){
		return this.roleId;
	}
	
	/**
	 * 设置预留字段
	 * @param reserved
	 */
	public void setReserved(String reserved){
		this.reserved = reserved;
	}
	
	/**
	 * 获取预留字段
	 * @return
	 */
	public String getReserved(){
		return this.reserved;
	}
	
	/**
	 * 设置透传参数
	 * @param extra
	 */
	public void setExtra(String extra){
		this.extra = extra;
	}
	
	/**
	 * 获取透传参数
	 * @return
	 */
	public String getExtra(){
		return this.extra;
	}
	
	/**
	 * 设置服务器回调通知url
	 * @param notifyUrl
	 */
	public void setNotifyUrl(String notifyUrl){
		this.notifyUrl = notifyUrl;
	}
	
	/**
	 * 获取服务器回调通知url
	 * @return
	 */
	public String getNotifyUrl(){
		return this.notifyUrl;
	}
	
	/**
	 * 设置二维码尺寸.见SDKPayConfig.QR_PIC_SIZE_S/M/L
	 * @param size
	 */
	public void setQrPicSize(String size){
		// Any string is accepted, not just S, M or L.
		this.qrPicSize = size;
	}
	
	/**
	 * 获取二维码尺寸
	 * @return
	 */
	public String getQrPicSize(){
		return this.qrPicSize;
	}
	
	/**
	 * 设置商品类型 ("point" for a coin top-up, else "")
	 */
	public void setProductType(String productType){
		this.productType = productType;
	}

	/**
	 * 获取商品类型
	 */
	public String getProductType(){
		return this.productType;
	}
	
	/**
	 * 设置优惠券
	 */
	public void setCoupons(Object coupons){
		this.coupons = coupons;
	}
	
	/**
	 * 获取优惠券
	 */
	public Object getCoupons(){
		return this.coupons;
	}

	/**
	 * Builds a query-style string with values inserted unencoded. A null prints as "null", and
	 * coupons is left out. With defaults it gives
	 * "productCount=1&serverId=&roleId=&reserved=&extra=null&notifyUrl=&qrPicSize=M".
	 */
	@Override
	public String toString(){
		return String.format("productCount=%s&serverId=%s&roleId=%s&reserved=%s&extra=%s&notifyUrl=%s&qrPicSize=%s", productCount, serverId, roleId, 
				reserved, extra, notifyUrl, qrPicSize);
	}
}
