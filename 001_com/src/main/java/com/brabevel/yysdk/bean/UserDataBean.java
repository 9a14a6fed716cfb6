/*
 * A mutable holder of login, order, payment and config values. Its getters and setters only read
 * or store one field each. Int fields start at 0 and object fields start at null until set.
 * BrabeVel passes a new, empty instance to SdkCore.onVerifyResult.
 */
package com.brabevel.yysdk.bean;

import java.util.ArrayList;

public class UserDataBean {
    /**
     * Stays 0 unless it is set. The two-argument constructor sets it together with message.
     */
    private int code;
    private String message;
    /**
     * An int like the other flags below, so a value that was never set reads as 0 and cannot be
     * told apart from an explicit 0.
     */
    private int display;
    private String order_id;
    private String sign;
    private int pay_status;
    private String signType;
    /**
     * cpOrderId and cp_order_id are separate fields with their own accessors, so setting one
     * leaves the other unchanged.
     */
    private String cpOrderId;
    /**
     * uid, app_uid, user_id and cp_uid are four independent fields; no code here copies one into
     * another.
     */
    private String uid;
    private String oauth_token;
    private String access_token;
    private String app_uname;
    private String game_money;
    private String app_uid;
    private String unique_code;
    private String goods_id;
    private String app_ext1;
    private String amount;
    private String app_ext2;
    private String url;
    private String goods_name;
    private String order_token;
    private String callback_url;
    private String user_id;
    /**
     * notifyUrl and notify_url are separate fields and do not mirror each other.
     */
    private String notifyUrl;
    private ThirdPartyStatisticsSDKDataBean report;
    private String token_id;
    private String app_order_id;
    private String secret_key;
    private String notify_url;
    private String create_time;
    private String product_body;
    private String pay_amount;
    /**
     * An int, so it defaults to 0 when no value is set.
     */
    private int ad_report;
    private String ts;
    private String cp_order_id;
    /**
     * Read through getForce. Like the other int fields, an unset value reads as 0.
     */
    private int force;
    private String accountId;
    private String name;
    private String mobile;
    private String password;
    private String payChannel;
    /**
     * productId and product_id are separate fields with separate accessors.
     */
    private String productId;
    private String user_info;
    private ThirdPartyLoginDataBean config;
    /**
     * pay_code_type and pay_type hold the same element type but are distinct lists, each set on
     * its own.
     */
    private ArrayList<PayTypeBean> pay_code_type;
    private ArrayList<FloatWindowDataBean> sdk_list;
    private String cp_uid;
    private String url_params;
    private String product_id;
    private String product_subject;
    private String product_unit;
    private ArrayList<PayTypeBean> pay_type;
    /**
     * is_idcard and is_adult are ints, so an unset value reads as 0.
     */
    private int is_idcard;
    private int is_adult;

    /**
     * The instance BrabeVel passes to onVerifyResult is built here, with every field left at its
     * default.
     */
    public UserDataBean() {}

    /**
     * Sets only code and message; all other fields keep their defaults.
     */
    public UserDataBean(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getAccess_token() {
        return access_token;
    }

    public String getAccountId() {
        return accountId;
    }

    public int getAd_report() {
        return ad_report;
    }

    public String getAmount() {
        return amount;
    }

    public String getApp_ext1() {
        return app_ext1;
    }

    public String getApp_ext2() {
        return app_ext2;
    }

    public String getApp_order_id() {
        return app_order_id;
    }

    public String getApp_uid() {
        return app_uid;
    }

    public String getApp_uname() {
        return app_uname;
    }

    public String getCallback_url() {
        return callback_url;
    }

    public int getCode() {
        return code;
    }

    public ThirdPartyLoginDataBean getConfig() {
        return config;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public String getCp_order_id() {
        return cp_order_id;
    }

    public String getCp_uid() {
        return cp_uid;
    }

    public String getCreate_time() {
        return create_time;
    }

    public int getDisplay() {
        return display;
    }

    public int getForce() {
        return force;
    }

    public String getGame_money() {
        return game_money;
    }

    public String getGoods_id() {
        return goods_id;
    }

    public String getGoods_name() {
        return goods_name;
    }

    public int getIs_adult() {
        return is_adult;
    }

    public int getIs_idcard() {
        return is_idcard;
    }

    public String getMessage() {
        return message;
    }

    public String getMobile() {
        return mobile;
    }

    public String getName() {
        return name;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public String getNotify_url() {
        return notify_url;
    }

    public String getOauth_token() {
        return oauth_token;
    }

    public String getOrder_id() {
        return order_id;
    }

    public String getOrder_token() {
        return order_token;
    }

    public String getPassword() {
        return password;
    }

    public String getPayChannel() {
        return payChannel;
    }

    public String getPay_amount() {
        return pay_amount;
    }

    /**
     * Returns the stored list itself, not a copy, or null if it was never set, so changes made by
     * a caller show up in this bean.
     */
    public ArrayList<PayTypeBean> getPay_code_type() {
        return pay_code_type;
    }

    public int getPay_status() {
        return pay_status;
    }

    /**
     * Also returns the held reference, independent of getPay_code_type.
     */
    public ArrayList<PayTypeBean> getPay_type() {
        return pay_type;
    }

    public String getProductId() {
        return productId;
    }

    public String getProduct_body() {
        return product_body;
    }

    public String getProduct_id() {
        return product_id;
    }

    public String getProduct_subject() {
        return product_subject;
    }

    public String getProduct_unit() {
        return product_unit;
    }

    public ThirdPartyStatisticsSDKDataBean getReport() {
        return report;
    }

    /**
     * Returns the stored list reference, or null when no list was set.
     */
    public ArrayList<FloatWindowDataBean> getSdk_list() {
        return sdk_list;
    }

    public String getSecret_key() {
        return secret_key;
    }

    public String getSign() {
        return sign;
    }

    public String getSignType() {
        return signType;
    }

    public String getToken_id() {
        return token_id;
    }

    public String getTs() {
        return ts;
    }

    public String getUid() {
        return uid;
    }

    public String getUnique_code() {
        return unique_code;
    }

    public String getUrl() {
        return url;
    }

    public String getUrl_params() {
        return url_params;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getUser_info() {
        return user_info;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setAd_report(int ad_report) {
        this.ad_report = ad_report;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setApp_ext1(String app_ext1) {
        this.app_ext1 = app_ext1;
    }

    public void setApp_ext2(String app_ext2) {
        this.app_ext2 = app_ext2;
    }

    public void setApp_order_id(String app_order_id) {
        this.app_order_id = app_order_id;
    }

    public void setApp_uid(String app_uid) {
        this.app_uid = app_uid;
    }

    public void setApp_uname(String app_uname) {
        this.app_uname = app_uname;
    }

    public void setCallback_url(String callback_url) {
        this.callback_url = callback_url;
    }

    /**
     * Overwrites any code given to the constructor.
     */
    public void setCode(int code) {
        this.code = code;
    }

    public void setConfig(ThirdPartyLoginDataBean config) {
        this.config = config;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public void setCp_order_id(String cp_order_id) {
        this.cp_order_id = cp_order_id;
    }

    public void setCp_uid(String cp_uid) {
        this.cp_uid = cp_uid;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public void setDisplay(int display) {
        this.display = display;
    }

    public void setForce(int force) {
        this.force = force;
    }

    public void setGame_money(String game_money) {
        this.game_money = game_money;
    }

    public void setGoods_id(String goods_id) {
        this.goods_id = goods_id;
    }

    public void setGoods_name(String goods_name) {
        this.goods_name = goods_name;
    }

    public void setIs_adult(int is_adult) {
        this.is_adult = is_adult;
    }

    public void setIs_idcard(int is_idcard) {
        this.is_idcard = is_idcard;
    }

    /**
     * Overwrites any message given to the constructor.
     */
    public void setMessage(String message) {
        this.message = message;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    public void setNotify_url(String notify_url) {
        this.notify_url = notify_url;
    }

    public void setOauth_token(String oauth_token) {
        this.oauth_token = oauth_token;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public void setOrder_token(String order_token) {
        this.order_token = order_token;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPayChannel(String payChannel) {
        this.payChannel = payChannel;
    }

    public void setPay_amount(String pay_amount) {
        this.pay_amount = pay_amount;
    }

    /**
     * Stores the caller's list reference, so later changes to that list show through
     * getPay_code_type.
     */
    public void setPay_code_type(ArrayList<PayTypeBean> pay_code_type) {
        this.pay_code_type = pay_code_type;
    }

    public void setPay_status(int pay_status) {
        this.pay_status = pay_status;
    }

    /**
     * Stores this list separately; it does not touch pay_code_type.
     */
    public void setPay_type(ArrayList<PayTypeBean> pay_type) {
        this.pay_type = pay_type;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setProduct_body(String product_body) {
        this.product_body = product_body;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public void setProduct_subject(String product_subject) {
        this.product_subject = product_subject;
    }

    public void setProduct_unit(String product_unit) {
        this.product_unit = product_unit;
    }

    public void setReport(ThirdPartyStatisticsSDKDataBean report) {
        this.report = report;
    }

    /**
     * Keeps the caller's reference rather than a copy.
     */
    public void setSdk_list(ArrayList<FloatWindowDataBean> sdk_list) {
        this.sdk_list = sdk_list;
    }

    public void setSecret_key(String secret_key) {
        this.secret_key = secret_key;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setSignType(String signType) {
        this.signType = signType;
    }

    public void setToken_id(String token_id) {
        this.token_id = token_id;
    }

    public void setTs(String ts) {
        this.ts = ts;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUnique_code(String unique_code) {
        this.unique_code = unique_code;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUrl_params(String url_params) {
        this.url_params = url_params;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    /**
     * Stores the string exactly as given; null clears the field.
     */
    public void setUser_info(String user_info) {
        this.user_info = user_info;
    }
}
