/*
 * Maps readable field names onto the ids of the SDK's generated resources, grouped by resource
 * type into static nested holder classes, so callers read an id such as
 * ResourceIds.IdRes2.payButton instead of naming the generated resource. Every field is a static
 * final int copied from com.obbedex.services.R. The explicit import of that class matters: this
 * package has its own class named R, and a single-type import shadows a same-package type, so each
 * R.layout, R.id or R.string here reaches the generated resources rather than that empty helper.
 * Many fields share one id, so editing a resource changes every alias at once, while repointing
 * one field leaves its aliases on the old resource.
 */
package com.obbedex.services.util;

import com.obbedex.services.R;

/**
 * Resource ids by name, as the 003 screens (nested classes in CamelCase) and the 001 views (lowercase
 * classes) call them. Each field is the id of a resource in com.obbedex.services.R: a symbolic name
 * points at the resource its 002 twin uses; an opaque name points at a resource of that same name,
 * except bC and bF, the edit text and captcha button inside a MuMuEditTextLayout, which that view
 * finds by its own ids.
 */
public final class ResourceIds {

    /**
     * Private, so the holder cannot be instantiated from outside; callers reach the ids only
     * through the static nested classes.
     */
    private ResourceIds() {
    }

    /**
     * The ids are constants of the generated R, so nothing is cached here and nothing needs to be
     * dropped when the SDK is killed.
     */
    public static void release() {
    }

    /**
     * Layout ids, for LayoutInflater.inflate or setContentView.
     */
    public static final class LayoutRes {
        public static final int accountItemLayout = R.layout.mumu_sdk_share_login_item;
        public static final int af = R.layout.af;
        public static final int baseActivity = R.layout.mumu_sdk_activity_launch;
        public static final int coinChoiceItem = R.layout.mumu_sdk_coin_choice_item;
        public static final int couponItem = R.layout.mumu_sdk_new_coupon_item_normal;
        public static final int fragment_account = R.layout.mumu_sdk_uc_account_manage;
        public static final int fragment_account_mobile = R.layout.mumu_sdk_uc_account_mobile;
        public static final int goodsInfoPay = R.layout.mumu_sdk_fragment_goods_info_new_sdk_coin;
        /**
         * item_account and userCenterMenuItem hold the same menu-item layout id, so an edit to
         * that layout shows up wherever either name is inflated.
         */
        public static final int item_account = R.layout.mumu_sdk_uc_menu_item;
        public static final int loginForm = R.layout.mumu_sdk_input;
        public static final int mobileCaptchaLayout = R.layout.mumu_sdk_uc_change_phone_1;
        public static final int savedAccountLayout = R.layout.mumu_sdk_share_login;
        public static final int splash = R.layout.mumu_splash_view;
        public static final int userCenterMenu = R.layout.mumu_sdk_uc_menu;
        public static final int userCenterMenuItem = R.layout.mumu_sdk_uc_menu_item;
        public static final int walletFragment = R.layout.mumu_sdk_wallet_display;
        /**
         * Each web layout here has a matching group of view ids in IdRes2 with the same prefix
         * (web_full_, web_h5_, web_popup_); keep a layout and its group in step when one of them
         * changes.
         */
        public static final int web_full = R.layout.mumu_sdk_activity_full_web;
        public static final int web_h5 = R.layout.mumu_sdk_fragment_h5;
        public static final int web_popup = R.layout.mumu_sdk_activity_web;
        public static final int wechatQrcodeLayout = R.layout.mumu_sdk_fragment_wechat_login;
    }

    /**
     * Five view ids, each of which reappears in IdRes2 under other names: edit_text_id equals
     * inputEdit, next_button_id equals submitButton, payButton and change_mobile_button,
     * mumu_captcha_button_id equals captchaButton, captcha_input_layout1_id equals captchaLayout
     * and mobileInputLayout, and captcha_input_layout2_id equals captchaInputLayout and
     * smsCaptchaLayout. Either holder therefore finds the same view.
     */
    public static final class IdRes {
        public static final int captcha_input_layout1_id = R.id.mumu_sdk_edittext_layout_1;
        public static final int captcha_input_layout2_id = R.id.mumu_sdk_edittext_layout_2;
        public static final int edit_text_id = R.id.mumu_sdk_input_edittext;
        public static final int mumu_captcha_button_id = R.id.mumu_sdk_input_sms_btn;
        public static final int next_button_id = R.id.mumu_sdk_input_button;
    }

    /**
     * View ids, sorted by field name rather than by screen. findViewById returns the first match
     * in the tree it is called on, so an id used in two layouts is told apart only by which root
     * view is searched.
     */
    public static final class IdRes2 {
        /**
         * account_list and menuList hold the same id, mumu_sdk_uc_message_list.
         */
        public static final int account_list = R.id.mumu_sdk_uc_message_list;
        public static final int accountListId = R.id.mumu_sdk_share_login_list;
        public static final int accountNameText = R.id.mumu_sdk_bill_item_name;
        public static final int aQ = R.id.aQ;
        public static final int aR = R.id.aR;
        public static final int aS = R.id.aS;
        public static final int backButton = R.id.layout_back;
        /**
         * backTitle and title_bar hold the same id; titleBar holds a different one.
         */
        public static final int backTitle = R.id.mumu_sdk_title_bar_view;
        public static final int balanceHint = R.id.mumu_sdk_pay_tips;
        public static final int bB = R.id.bB;
        /**
         * Holds the same id as inputEdit and IdRes.edit_text_id.
         */
        public static final int bC = R.id.mumu_sdk_input_edittext;
        /**
         * Holds the same id as captchaButton and IdRes.mumu_captcha_button_id.
         */
        public static final int bF = R.id.mumu_sdk_input_sms_btn;
        public static final int bI = R.id.bI;
        public static final int by = R.id.by;
        public static final int captchaButton = R.id.mumu_sdk_input_sms_btn;
        public static final int captchaClear = R.id.mumu_uc_change_phone_captcha_clean;
        public static final int captchaEdit = R.id.mumu_uc_change_phone_captcha;
        /**
         * captchaLayout is the first edit-text layout id and captchaInputLayout the second;
         * mobileInputLayout and smsCaptchaLayout hold those same two ids in that order, so within
         * each pair only the name differs.
         */
        public static final int captchaInputLayout = R.id.mumu_sdk_edittext_layout_2;
        public static final int captchaLayout = R.id.mumu_sdk_edittext_layout_1;
        public static final int captchaStub = R.id.mumu_sdk_two_edittext_stub;
        public static final int cD = R.id.cD;
        public static final int cF = R.id.cF;
        public static final int cG = R.id.cG;
        /**
         * change_mobile_button, payButton and submitButton all hold mumu_sdk_input_button, so one
         * button id serves the phone-change, pay and submit names.
         */
        public static final int change_mobile_button = R.id.mumu_sdk_input_button;
        public static final int charge = R.id.mumu_sdk_total_price;
        public static final int cI = R.id.cI;
        public static final int cJ = R.id.cJ;
        public static final int cK = R.id.cK;
        public static final int cL = R.id.cL;
        /**
         * Same id as the titleClose field of the lowercase id holder.
         */
        public static final int closeButton = R.id.mumu_sdk_close_btn;
        public static final int coinBalance = R.id.mumu_sdk_coin_balance;
        public static final int coinChoiceArrow = R.id.mumu_sdk_coin_choice_normal;
        public static final int coinChoiceCoins = R.id.mumu_sdk_coin_choice_coins;
        public static final int coinChoiceCustom = R.id.mumu_sdk_coin_choice_custom;
        public static final int coinChoiceGrid = R.id.mumu_sdk_coin_choices;
        public static final int coinChoiceLabel = R.id.mumu_sdk_coin_choice_activity_iv;
        public static final int coinChoicePrice = R.id.mumu_sdk_coin_choice_price;
        public static final int coinFaq = R.id.mumu_uc_coin_notice;
        public static final int coinLoading = R.id.mumu_uc_coin_loading;
        public static final int coinPanel = R.id.mumu_sdk_display_coin;
        public static final int coinTab = R.id.mumu_sdk_wallet_tab_coin;
        public static final int coinTabUnread = R.id.mumu_sdk_wallet_tab_coin_red_dot;
        public static final int coinTip = R.id.mumu_sdk_wallet_rate;
        public static final int consumeNotice = R.id.mumu_sdk_consume_notice;
        public static final int content = R.id.mumu_sdk_goods_info_container;
        public static final int couponArrow = R.id.mumu_sdk_pay_coupon_arrow;
        public static final int couponChannel = R.id.mumu_uc_coupon_item_usable_channel;
        public static final int couponContainer = R.id.mumu_sdk_coupon_container;
        public static final int couponDate = R.id.mumu_uc_coupon_item_valid;
        public static final int couponEmpty = R.id.mumu_uc_coupon_place_holder;
        public static final int couponExchange = R.id.mumu_uc_coupon_exchange_view;
        public static final int couponFaq = R.id.mumu_uc_coupon_notice;
        public static final int couponGame = R.id.mumu_uc_coupon_item_usable_game;
        public static final int couponLabel = R.id.mumu_sdk_pay_coupon;
        public static final int couponList = R.id.mumu_uc_coupon_list;
        public static final int couponLoading = R.id.mumu_uc_coupon_loading;
        public static final int couponMobileOnly = R.id.mumu_uc_coupon_item_mobile_only;
        public static final int couponNotify = R.id.mumu_sdk_pay_coupon_notify;
        public static final int couponPanel = R.id.mumu_sdk_display_coupon;
        public static final int couponSource = R.id.mumu_uc_coupon_item_info;
        public static final int couponStatus = R.id.mumu_uc_coupon_item_status;
        public static final int couponTab = R.id.mumu_sdk_wallet_tab_coupon;
        public static final int couponTabUnread = R.id.mumu_sdk_wallet_tab_coupon_red_dot;
        public static final int couponTitle = R.id.mumu_uc_coupon_item_title;
        public static final int couponType = R.id.mumu_uc_coupon_item_min_charge;
        public static final int couponValue = R.id.mumu_uc_coupon_item_value;
        public static final int cV = R.id.cV;
        public static final int empty = R.id.mumu_sdk_empty_pay_methods_view;
        public static final int error = R.id.mumu_sdk_retry_view;
        public static final int fragmentContainerId = R.id.mumu_sdk_fragment_container;
        public static final int headerText = R.id.mumu_sdk_subtitle_1;
        public static final int inputEdit = R.id.mumu_sdk_input_edittext;
        public static final int item_tip = R.id.mumu_sdk_menu_tip;
        /**
         * item_title, menuLabel and web_h5_title all hold mumu_sdk_title.
         */
        public static final int item_title = R.id.mumu_sdk_title;
        public static final int loading = R.id.mumu_sdk_loading;
        public static final int loadingLayout = R.id.mumu_sdk_wechat_loading_layout;
        /**
         * Not the same id as the loadingView field of the lowercase id holder, despite the shared
         * name; the two lead to different views.
         */
        public static final int loadingView = R.id.mumu_uc_change_phone_next_bar_view;
        public static final int menuLabel = R.id.mumu_sdk_title;
        public static final int menuList = R.id.mumu_sdk_uc_message_list;
        public static final int message = R.id.mumu_sdk_subtitle;
        /**
         * mobile_text and mobileText hold different ids (mumu_sdk_current_mobile and
         * mumu_uc_change_phone_tips); the names differ only in case and underscore, so the wrong
         * one finds a different view or none.
         */
        public static final int mobile_text = R.id.mumu_sdk_current_mobile;
        public static final int mobileInputLayout = R.id.mumu_sdk_edittext_layout_1;
        public static final int mobileText = R.id.mumu_uc_change_phone_tips;
        public static final int payAmount = R.id.mumu_sdk_pay_real_pay;
        public static final int payButton = R.id.mumu_sdk_input_button;
        public static final int payMethodContainer = R.id.mumu_sdk_pay_methods_container;
        /**
         * PayMethodView finds its label through R.id directly, so only the icon and name ids of
         * the pay-method views are held here.
         */
        public static final int payMethodIcon = R.id.mumu_sdk_pay_methods_icon;
        public static final int payMethodName = R.id.mumu_sdk_pay_methods_name;
        public static final int payPrice = R.id.mumu_sdk_pay_price;
        public static final int productName = R.id.mumu_sdk_pay_item_name;
        public static final int qrcodeImage = R.id.mumu_sdk_wechat_qrcode_view;
        public static final int refreshText = R.id.mumu_sdk_wechat_refresh_view;
        public static final int resendButton = R.id.mumu_uc_change_phone_captcha_bt;
        public static final int resultImage = R.id.mumu_sdk_wechat_result_view;
        public static final int rootViewId = R.id.root_view;
        /**
         * secondaryActionText and signInButton hold the same id.
         */
        public static final int secondaryActionText = R.id.mumu_sdk_sign_option;
        public static final int signInButton = R.id.mumu_sdk_sign_option;
        public static final int smsCaptchaLayout = R.id.mumu_sdk_edittext_layout_2;
        public static final int statusText = R.id.mumu_sdk_wechat_login_tip;
        public static final int subMessage = R.id.mumu_sdk_subtitle_hint;
        public static final int submitButton = R.id.mumu_sdk_input_button;
        public static final int submitContainer = R.id.mumu_sdk_input_button_layout;
        public static final int tipViewId = R.id.mumu_sdk_sign_ing;
        public static final int title_bar = R.id.mumu_sdk_title_bar_view;
        /**
         * Points at title_bar_view, which is not the mumu_sdk_title_bar_view id held by title_bar
         * and backTitle; findViewById with the wrong one of these three names returns null or
         * another view.
         */
        public static final int titleBar = R.id.title_bar_view;
        public static final int userId = R.id.mumu_sdk_pay_nickname;
        public static final int userName = R.id.mumu_sdk_pay_id;
        public static final int walletLoading = R.id.mumu_sdk_display_loading;
        public static final int walletTabs = R.id.mumu_sdk_wallet_tab;
        public static final int web_full_error = R.id.mumu_sdk_full_refresh_container;
        public static final int web_full_loading = R.id.mumu_sdk_activity_full_web_loading;
        /**
         * The full-page refresh button id differs from web_h5_refresh, so each web layout keeps
         * its own refresh view.
         */
        public static final int web_full_refresh = R.id.mumu_sdk_full_refresh_btn;
        public static final int web_full_webview = R.id.mumu_sdk_activity_full_web;
        /**
         * Same id as the titleBack field of the lowercase id holder.
         */
        public static final int web_h5_back = R.id.mumu_sdk_back_btn;
        public static final int web_h5_close = R.id.mumu_sdk_h5_close;
        public static final int web_h5_error = R.id.mumu_sdk_refresh_container;
        public static final int web_h5_loading = R.id.mumu_sdk_h5_loading;
        public static final int web_h5_refresh = R.id.mumu_sdk_refresh_btn;
        public static final int web_h5_title = R.id.mumu_sdk_title;
        public static final int web_h5_webview = R.id.mumu_sdk_webverify_webview;
        public static final int web_popup_loading = R.id.mumu_sdk_activity_web_loading;
        public static final int web_popup_webview = R.id.mumu_sdk_activity_web;
    }

    /**
     * String ids, for getString or setText. Many come as a camelCase and snake_case pair for one
     * string (captchaEmpty and captcha_empty_tip, modifyPasswordTitle and modify_psw_title), so a
     * text edit in the resources changes both, but repointing one field leaves its twin behind.
     */
    public static final class StringRes {
        public static final int aa = R.string.aa;
        public static final int ac = R.string.ac;
        public static final int account_login_password = R.string.mumu_sdk_login_pwd_set;
        public static final int account_mobile = R.string.mumu_user_center_account_mobile;
        public static final int account_pay_password = R.string.mumu_sdk_pay_pwd_set;
        /**
         * account_title and accountManage hold the same string.
         */
        public static final int account_title = R.string.mumu_user_center_bind_account_and_set_password;
        public static final int account_wechat = R.string.mumu_user_center_account_wechat;
        public static final int accountEmptyHint = R.string.mumu_sdk_share_login_fail_tips;
        public static final int accountManage = R.string.mumu_user_center_bind_account_and_set_password;
        public static final int af = R.string.af;
        public static final int ag = R.string.ag;
        public static final int ak = R.string.ak;
        public static final int al = R.string.al;
        public static final int ao = R.string.ao;
        public static final int ar = R.string.ar;
        public static final int au = R.string.au;
        /**
         * backText and mobileCaptcha hold the same string.
         */
        public static final int backText = R.string.mumu_user_center_change_phone;
        public static final int billTitle = R.string.mumu_sdk_wallet_bill;
        public static final int bind_mobile_identify_tip = R.string.mumu_user_center_identify_bind_phone_hint;
        /**
         * bind_mobile_title and bindMobileTitle hold the same string, as do bind_wechat_title,
         * bindWechat and wechatBindTitle.
         */
        public static final int bind_mobile_title = R.string.mumu_user_center_input_bind_phone;
        public static final int bind_wechat_identify_tip = R.string.mumu_user_center_identify_bind_wechat_hint;
        public static final int bind_wechat_title = R.string.mumu_user_center_wechat_title;
        public static final int bindMobileMessage = R.string.mumu_user_center_after_identify_bind_phone_hint;
        public static final int bindMobileTitle = R.string.mumu_user_center_input_bind_phone;
        public static final int bindSuccess = R.string.mumu_sdk_login_bind_success;
        public static final int bindSuccessNoPassword = R.string.mumu_sdk_login_bind_psw_tips_after_bind_phone;
        public static final int bindWechat = R.string.mumu_user_center_wechat_title;
        public static final int bo = R.string.bo;
        public static final int bp = R.string.bp;
        public static final int bq = R.string.bq;
        public static final int cancel = R.string.mumu_sdk_pay_stop_confirm_cancel;
        public static final int cancelPayConfirm = R.string.mumu_sdk_pay_stop_confirm;
        public static final int captcha_empty_tip = R.string.mumu_sdk_login_error_captcha_null;
        public static final int captcha_hint = R.string.mumu_sdk_login_captcha_hint;
        public static final int captchaEmpty = R.string.mumu_sdk_login_error_captcha_null;
        public static final int captchaHint = R.string.mumu_sdk_login_captcha_hint;
        /**
         * If a string held by a name ending in Format carries placeholders, the caller's arguments
         * must match them: getString(id, args) formats by String.format rules and throws an
         * IllegalFormatException on a missing argument or a wrong conversion.
         */
        public static final int captchaSentFormat = R.string.mumu_user_center_pw_modify_verify_phone;
        public static final int cH = R.string.cH;
        public static final int ch = R.string.ch;
        public static final int change_mobile = R.string.mumu_user_center_go_to_change_phone;
        public static final int change_mobile_title = R.string.mumu_user_center_go_to_change_phone;
        public static final int changeMobileMessage = R.string.mumu_user_center_after_identify_change_phone_hint;
        public static final int changeMobileTitle = R.string.mumu_user_center_change_bind_phone;
        public static final int chargeCoin = R.string.mumu_sdk_sdk_coin_no_enough;
        /**
         * closeMessage and closeText hold the same string.
         */
        public static final int closeMessage = R.string.mumu_sdk_login_cancel;
        public static final int closeText = R.string.mumu_sdk_login_cancel;
        public static final int coinAmountFormat = R.string.mumu_sdk_custom_pay_platform_coin_has_coin_num;
        public static final int coinBalanceNotEnough = R.string.mumu_sdk_sdk_coin_no_enough_tips;
        public static final int coinNotEnough = R.string.mumu_sdk_sdk_coin_toast_coin_no_enough;
        public static final int coinPromotionFormat = R.string.mumu_sdk_coin_charge_content_discounts;
        public static final int coinUnit = R.string.mumu_sdk_coin_unit;
        /**
         * completedText and resendText hold the same string; retryText holds a different one.
         */
        public static final int completedText = R.string.mumu_sdk_login_button_captcha;
        /**
         * confirm and next_step hold the same string.
         */
        public static final int confirm = R.string.mumu_sdk_alert_confirm;
        public static final int countdownFormat = R.string.mumu_sdk_resend_countdown;
        public static final int couponDateRangeFormat = R.string.mumu_sdk_coupon_valid_time;
        public static final int couponNotForCoin = R.string.mumu_sdk_coupon_no_available_with_sdk_coin;
        public static final int couponValueFormat = R.string.mumu_sdk_new_coupon_par_value;
        public static final int discountFormat = R.string.mumu_sdk_pay_price_total_after_deduct_price;
        public static final int feedback = R.string.mumu_user_center_feedback_title;
        public static final int goodsPriceFormat = R.string.mumu_sdk_pay_price_origin;
        public static final int identify_mobile_tip = R.string.mumu_identify_yourself;
        public static final int identify_password_tip = R.string.mumu_user_center_identify_update_psw_hint;
        public static final int identifyMobileTitle = R.string.mumu_user_center_bind_mobile_for_account_safety;
        public static final int loginBindMessage = R.string.mumu_user_center_input_bind_phone_hint;
        public static final int loginSuccessNoPassword = R.string.mumu_sdk_login_bind_phone_and_psw_tips;
        public static final int loginSuccessWithPassword = R.string.mumu_sdk_login_bind_withhold_tips;
        public static final int loginSuffix = R.string.mumu_sdk_share_login_ing;
        public static final int logout = R.string.mumu_sdk_exit_login;
        public static final int mobileCaptcha = R.string.mumu_user_center_change_phone;
        public static final int mobileHint = R.string.mumu_user_center_input_phone;
        public static final int modify_pay_psw_title = R.string.mumu_user_center_modify_pay_password;
        public static final int modify_psw_title = R.string.mumu_user_center_modify_password;
        public static final int modifyPasswordTitle = R.string.mumu_user_center_modify_password;
        public static final int modifyPayPasswordTitle = R.string.mumu_user_center_modify_pay_password;
        public static final int next_step = R.string.mumu_sdk_alert_confirm;
        public static final int noCoupon = R.string.mumu_sdk_coupon_no_available;
        public static final int noSavedAccountHint = R.string.mumu_sdk_share_login_empty;
        public static final int password_empty_tip = R.string.mumu_sdk_login_error_password_null;
        public static final int password_hint = R.string.mumu_input_pswd_to_identify;
        public static final int passwordTitle = R.string.mumu_user_center_set_pw_title;
        public static final int payAmountFloatFormat = R.string.mumu_sdk_pay_price_format_new;
        public static final int payAmountFormat = R.string.mumu_sdk_pay_price_final;
        public static final int resendText = R.string.mumu_sdk_login_button_captcha;
        public static final int retryText = R.string.mumu_sdk_login_button_captcha_again;
        public static final int savedAccountTitle = R.string.mumu_sdk_share_login_btn_title;
        public static final int selectCoupon = R.string.mumu_user_center_coupon_please_select;
        public static final int set_pay_psw_title = R.string.mumu_sdk_sdk_pay_pws_verify_fail_content;
        public static final int set_psw_title = R.string.mumu_user_center_set_pw_title;
        public static final int setPayPasswordTitle = R.string.mumu_sdk_sdk_pay_pws_verify_fail_content;
        public static final int signInTitle = R.string.mumu_sdk_sign_in_or_sign_up;
        public static final int skipConfirmMessage = R.string.mumu_sdk_wechat_skip_bind_mobile_warn;
        public static final int skipText = R.string.mumu_sdk_login_bind_withhold;
        public static final int submitText = R.string.mumu_user_center_bind;
        public static final int switchAccount = R.string.mumu_user_center_switch_account;
        public static final int T = R.string.T;
        public static final int ticketMissing = R.string.mumu_sdk_upgrade_err_unknow_error;
        public static final int userCenterTitle = R.string.mumu_user_center_setting;
        public static final int userIdFormat = R.string.mumu_user_center_id_goods_info_page;
        public static final int userNameFormat = R.string.mumu_user_center_id_goods_info_id;
        public static final int walletTitle = R.string.mumu_user_center_wallet_title;
        public static final int web_page_closed = R.string.mumu_sdk_handle_finish;
        public static final int web_page_unavailable = R.string.mumu_sdk_web_page_unavailable;
        public static final int wechat_unbind_unavailable = R.string.mumu_sdk_unbind_wechat_without_psw_warn;
        public static final int wechat_unbinding = R.string.mumu_user_center_wechat_unbind_ing;
        public static final int wechatAuthTip = R.string.mumu_sdk_login_wechat_tip;
        public static final int wechatBindTip = R.string.mumu_sdk_bind_wechat_tip;
        public static final int wechatBindTitle = R.string.mumu_user_center_wechat_title;
        public static final int wechatLoginTip = R.string.mumu_sdk_verify_wechat_tip;
        public static final int wechatLoginTitle = R.string.mumu_sdk_sign_in_with_wechat;
        public static final int wechatVerifyTitle = R.string.mumu_user_center_wechat_verify;
    }

    /**
     * enterAnim and fragmentEnter hold one animation, as do exitAnim and fragmentExit, so activity
     * and fragment transitions look alike unless one field is repointed.
     */
    public static final class AnimRes {
        public static final int enterAnim = R.anim.mumu_sdk_slide_in_right;
        public static final int exitAnim = R.anim.mumu_sdk_slide_out_left;
        public static final int fragmentEnter = R.anim.mumu_sdk_slide_in_right;
        public static final int fragmentExit = R.anim.mumu_sdk_slide_out_left;
        public static final int loading_rotate = R.anim.mumu_sdk_rotate;
    }

    /**
     * Color resource ids, not color values: ContextCompat.getColor or Resources.getColor turns one
     * into an ARGB int, while passing the id straight to setTextColor would paint with the id's
     * own bits.
     */
    public static final class ColorRes {
        public static final int couponText = R.color.mumu_sdk_global_white;
        public static final int disabledText = R.color.mumu_sdk_global_dis_enable;
        public static final int enabledText = R.color.mumu_sdk_login_button_font;
        public static final int normalHintText = R.color.mumu_sdk_notice_color;
        public static final int warningText = R.color.mumu_sdk_global_tips;
    }

    /**
     * Dimension ids; getDimensionPixelSize or getDimension converts them to pixels for the current
     * display density.
     */
    public static final class DimenRes {
        public static final int inputPaddingRight = R.dimen.mumu_sdk_dp_50;
        public static final int inputPaddingRightSmall = R.dimen.mumu_sdk_input_padding_right_with_captcha;
        public static final int J = R.dimen.J;
        public static final int o = R.dimen.o;
        public static final int payContainerHeight = R.dimen.mumu_sdk_alert_width;
        /**
         * payContainerWidth and walletContainerWidth hold the same dimension, so changing it
         * resizes both containers.
         */
        public static final int payContainerWidth = R.dimen.mumu_uc_dialog_width;
        public static final int refreshIconSize = R.dimen.mumu_login_wechat_refresh_size;
        public static final int titleBackTextSize = R.dimen.mumu_sdk_subtitle_text_large;
        public static final int walletContainerHeight = R.dimen.mumu_sdk_pay_diaolog_height;
        public static final int walletContainerWidth = R.dimen.mumu_uc_dialog_width;
    }

    /**
     * Drawable ids, for setImageResource or setBackgroundResource.
     */
    public static final class DrawableRes {
        public static final int alipayIcon = R.drawable.mumu_sdk_icon_pay_alipay_new;
        /**
         * Three coupon states: expired, selected and unselected.
         */
        public static final int couponExpired = R.drawable.mumu_sdk_coupon_outdated;
        public static final int couponSelected = R.drawable.mumu_sdk_coupon_select;
        public static final int couponUnselected = R.drawable.mumu_sdk_coupon_unselect;
        public static final int errorIcon = R.drawable.mumu_sdk_wechat_login_failed;
        public static final int refreshIcon = R.drawable.mumu_sdk_wechat_qrcode_refresh;
        public static final int sdkCoinIcon = R.drawable.mumu_sdk_icon_pay_sdk_coin;
        public static final int successIcon = R.drawable.mumu_sdk_wechat_login_success;
        public static final int warningIcon = R.drawable.mumu_sdk_wechat_login_warn;
        public static final int weixinIcon = R.drawable.mumu_sdk_icon_pay_weixin_new;
    }

    public static final class StyleRes {
        public static final int dialogTheme = R.style.MuMuSplashDialog;
    }

    /**
     * Lowercase holders mirroring the generated class names. Inside ResourceIds a simple name such
     * as layout, id or color means one of these holders, which is why every generated id is
     * written with the R. prefix.
     */
    public static final class layout {
        public static final int floatingBall = R.layout.mumu_sdk_ball_layout;
        public static final int titleBar = R.layout.mumu_sdk_title_bar_view;
        public static final int upgradeView = R.layout.mumu_upgrade_view;
    }

    /**
     * View ids of the title bar, the floating ball, loading views and the upgrade view.
     */
    public static final class id {
        public static final int ballCenter = R.id.mumu_sdk_ball_center;
        public static final int ballHandle = R.id.mumu_sdk_ball_handle;
        public static final int ballLeft = R.id.mumu_sdk_ball_left;
        public static final int ballRight = R.id.mumu_sdk_ball_right;
        public static final int loadingButton = R.id.mumu_sdk_loading_button;
        public static final int loadingView = R.id.mumu_sdk_loading_view;
        public static final int titleBack = R.id.mumu_sdk_back_btn;
        /**
         * Each row id has a matching text id: titleBackRow with titleBackText, titleIconRow with
         * titleIconText, and titleTextRow with titleText; keep each pair together when the
         * title-bar layout changes.
         */
        public static final int titleBackRow = R.id.mumu_sdk_back_and_title;
        public static final int titleBackText = R.id.mumu_sdk_title_after_back;
        public static final int titleClose = R.id.mumu_sdk_close_btn;
        public static final int titleDot = R.id.mumu_sdk_unread_msg;
        public static final int titleIcon = R.id.mumu_sdk_icon;
        public static final int titleIconRow = R.id.mumu_sdk_icon_and_title;
        public static final int titleIconText = R.id.mumu_sdk_title_after_icon;
        /**
         * View ids, sharing their names with entries of the drawable holder; passing one of these
         * to setImageResource instead of the drawable entry fails with
         * Resources.NotFoundException.
         */
        public static final int titleLeftIcon = R.id.mumu_sdk_msg_icon;
        public static final int titleLink = R.id.mumu_sdk_title_bar_sub_title;
        public static final int titleRightIcon = R.id.mumu_sdk_menu_icon;
        public static final int titleText = R.id.mumu_sdk_title_after_logo;
        public static final int titleTextRow = R.id.mumu_sdk_logo_and_title;
        /**
         * Upgrade progress views; their colors are in the color holder and their texts in the
         * strings holder.
         */
        public static final int upgradeDownloadProgress = R.id.mumu_sdk_upgrade_loading;
        public static final int upgradePercentProgress = R.id.mumu_sdk_upgrade_progress_bar;
        public static final int upgradeProgressText = R.id.mumu_sdk_upgrade_progress_tips;
        public static final int upgradeStatus = R.id.mumu_sdk_upgrade_tips;
    }

    /**
     * Color resource ids, needing the same conversion as ColorRes before use as a color value.
     */
    public static final class color {
        public static final int passwordDot = R.color.mumu_sdk_password_dot;
        public static final int upgradeDone = R.color.mumu_sdk_upgrade_text_color_blue;
        public static final int upgradeError = R.color.mumu_sdk_upgrade_text_color_red;
        public static final int upgradeProgressText = R.color.mumu_sdk_global_white_50;
    }

    /**
     * Dimension ids; ballSize and ballSizeLight point at different resources.
     */
    public static final class dimen {
        public static final int ballSize = R.dimen.mumu_sdk_float_bt_size;
        public static final int ballSizeLight = R.dimen.mumu_sdk_float_bt_size_simulator;
        public static final int passwordDotRadius = R.dimen.mumu_sdk_password_dot_radius;
    }

    public static final class drawable {
        public static final int ballCenter = R.drawable.mumu_sdk_floatbt_for_mumu_hide_new;
        public static final int ballCenterLight = R.drawable.mumu_sdk_floatbt_for_mumu_normal_new;
        /**
         * ballLeft and ballLeftLight share one drawable, as do ballRight and ballRightLight, so
         * choosing a Light variant changes only the center image.
         */
        public static final int ballLeft = R.drawable.mumu_sdk_float_button_for_mumu_hide_new;
        public static final int ballLeftLight = R.drawable.mumu_sdk_float_button_for_mumu_hide_new;
        public static final int ballRight = R.drawable.mumu_sdk_float_button_for_mumu_hide_right_new;
        public static final int ballRightLight = R.drawable.mumu_sdk_float_button_for_mumu_hide_right_new;
        /**
         * Drawable ids with the same names as the titleLeftIcon and titleRightIcon view ids in the
         * id holder; the holder decides which kind of id a caller gets.
         */
        public static final int titleLeftIcon = R.drawable.mumu_sdk_msg;
        public static final int titleRightIcon = R.drawable.mumu_sdk_menu;
    }

    /**
     * Named strings, not string like the generated class, so ResourceIds.string does not exist and
     * callers must write ResourceIds.strings.
     */
    public static final class strings {
        public static final int upgradeDoneHint = R.string.mumu_sdk_upgrade_download_success;
        public static final int upgradeFailed = R.string.mumu_sdk_upgrade_tips_download_err;
        public static final int upgradeFinished = R.string.mumu_sdk_upgrade_tips_download_success;
        public static final int upgradePaused = R.string.mumu_sdk_upgrade_err_user_pause;
    }
}
