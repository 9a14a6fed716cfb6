/*
 * Shared constants for the pay flow: a string result callback, the result and status enums, and
 * the pay channel enum with its string resources. It also holds a two-way mapping between
 * PayChannel and the pay library's SDKChannelEnum. The two mapping methods cover the same six
 * channels, so a round trip returns the channel it started from; anything outside that set throws.
 */
package com.obbedex.services.core;

import com.obbedex.services.R;
import com.netease.ntunisdk.matrixsdk.api.SDKChannelEnum;

public class Const {
    public interface ResultCallback {
        void onResult(String result);
    }

    public enum PayResult {

        SUCCESS,
        FAILED,
        PAYING,
        CANCELED,
        CHARGE_SDK_COIN,

        ;

        /**
         * Maps each result to the integer handed on: SUCCESS gives 0, FAILED and CANCELED give 1,
         * CHARGE_SDK_COIN gives 4, and PAYING falls to the default 2. Every branch assigns, so the
         * starting value 1 is never returned as such.
         */
        public int getCode() {
            int retVal = 1;
            switch (this) {
                case SUCCESS:
                    retVal = 0;
                    break;
                case FAILED:
                case CANCELED:
                    //用户取消
                    retVal = 1;
                    break;
                case CHARGE_SDK_COIN:
                    retVal = 4;
                    break;
                default:
                    retVal = 2;
                    break;
            }
            return retVal;

        }

    }

    public enum PayChannel {
        UNKNOWN,
        ALIPAY,
        WEIXIN,
        ALIPAY_QR_CODE,
        WEIXIN_QR_CODE,
        WEIXIN_H5,
        SDK_COIN,
        ;


        /**
         * Resource for the channel's title. The QR-code channels get their own strings, WEIXIN_H5
         * shares the WEIXIN string, and SDK_COIN has no case, so it gets the unknown string.
         */
        public int getTitleId() {
            int res = R.string.mumu_sdk_pay_unknown;
            switch (this) {
                case UNKNOWN:
                    res = R.string.mumu_sdk_pay_unknown;
                    break;

                case ALIPAY:
                    res = R.string.mumu_sdk_pay_alipay;
                    break;
                case ALIPAY_QR_CODE:
                    res = R.string.mumu_sdk_pay_alipay_qrcode;
                    break;

                case WEIXIN:
                    res = R.string.mumu_sdk_pay_weixin;
                    break;
                case WEIXIN_QR_CODE:
                    res = R.string.mumu_sdk_pay_weixin_qrcode;
                    break;

                case WEIXIN_H5:
                    res = R.string.mumu_sdk_pay_weixin;
                    break;

                default:
                    break;
            }
            return res;
        }

        /**
         * Resource for the channel's plain name, grouping all Alipay variants together and all
         * Weixin variants together. SDK_COIN has no case and returns 0 rather than a string id.
         */
        public int getNameId() {
            int res = 0;
            switch (this) {
                case UNKNOWN:
                    res = R.string.mumu_sdk_pay_unknown;
                    break;

                case ALIPAY:
                case ALIPAY_QR_CODE:
                    res = R.string.mumu_sdk_pay_alipay;

                    break;

                case WEIXIN:
                case WEIXIN_QR_CODE:
                case WEIXIN_H5:

                    res = R.string.mumu_sdk_pay_weixin;
                    break;

                default:
                    break;
            }
            return res;
        }
    }


    /**
     * UNKNOWN and null both reach the else branch and throw a RuntimeException.
     */
    public static SDKChannelEnum toSdkChannel(PayChannel payChannel) {
        if (payChannel == PayChannel.ALIPAY) {
            return SDKChannelEnum.ALIAPPPAY;
        } else if (payChannel == PayChannel.ALIPAY_QR_CODE) {
            return SDKChannelEnum.ALISUPERQRPAY;
        } else if (payChannel == PayChannel.WEIXIN) {
            return SDKChannelEnum.WEIXINAPPPAY;
        } else if (payChannel == PayChannel.WEIXIN_QR_CODE) {
            return SDKChannelEnum.WEIXINQRPAY;
        } else if (payChannel == PayChannel.WEIXIN_H5) {
            return SDKChannelEnum.WEIXINH5PAY;
        } else if (payChannel == PayChannel.SDK_COIN) {
            return SDKChannelEnum.SDKCOINPAY;
        } else {
            throw new RuntimeException("not valid pay channel");
        }
    }

    /**
     * Inverse of toSdkChannel. Any other library channel, or null, throws a RuntimeException and
     * is never mapped to UNKNOWN.
     */
    public static PayChannel toPayChannel(SDKChannelEnum channel) {
        if (channel == SDKChannelEnum.ALIAPPPAY) {
            return PayChannel.ALIPAY;
        } else if (channel == SDKChannelEnum.ALISUPERQRPAY) {
            return PayChannel.ALIPAY_QR_CODE;
        } else if (channel == SDKChannelEnum.WEIXINAPPPAY) {
            return PayChannel.WEIXIN;
        } else if (channel == SDKChannelEnum.WEIXINQRPAY) {
            return PayChannel.WEIXIN_QR_CODE;
        } else if (channel == SDKChannelEnum.WEIXINH5PAY) {
            return PayChannel.WEIXIN_H5;
        } else if (channel == SDKChannelEnum.SDKCOINPAY) {
            return PayChannel.SDK_COIN;
        } else {
            throw new RuntimeException("not valid pay channel");
        }
    }

    /**
     * Unlike PayResult, this has an IDLE state and no CHARGE_SDK_COIN.
     */
    public enum PayStatus {
        IDLE,
        SUCCESS,
        FAILED,
        PAYING,
        CANCELED,
    }
}
