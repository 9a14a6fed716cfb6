/*
 * Maps each SDKChannelEnum value to one shared payment channel object per provider family: both
 * Alipay modes get the same AlipayChannel and all three WeChat modes get the same
 * WeixinPayChannel. The four static fields are filled when the class loads, handed out by
 * createChannel, and set to null by clear. After clear, the next createChannel call for a family
 * builds a new instance.
 */
package com.netease.ntunisdk.matrixsdk.paychannel.impl;

import com.netease.ntunisdk.matrixsdk.api.SDKChannelEnum;
import com.netease.ntunisdk.matrixsdk.paychannel.ChannelBase;
import com.netease.ntunisdk.matrixsdk.paychannel.impl.alipay.AlipayChannel;
import com.netease.ntunisdk.matrixsdk.paychannel.impl.epay.EpayPayChannel;
import com.netease.ntunisdk.matrixsdk.paychannel.impl.qq.QQPayChannel;
import com.netease.ntunisdk.matrixsdk.paychannel.impl.weixin.WeixinPayChannel;

// 枚举所有支持的的渠道
public class ChannelFactory
{
    //全局变量
    private static ChannelBase aliPayChannel    = new AlipayChannel();

    /**
     * Like the other three fields, this instance is shared by every caller in the process, so any
     * state it keeps is shared too.
     */
    private static ChannelBase weixinPayChannel = new WeixinPayChannel();

    private static ChannelBase epayPayChannel   = new EpayPayChannel();

    private static ChannelBase qqPayChannel     = new QQPayChannel();

    public ChannelFactory()
    {

    }

    /**
     * Returns null for any enum value not listed in a case, such as one that falls to default. A
     * null argument throws NullPointerException at the switch itself.
     */
    public static ChannelBase createChannel(SDKChannelEnum channel)
    {
        ChannelBase channelBase = null;
        switch (channel)
        {
            case ALIAPPPAY:
            case ALISUPERQRPAY:
            {
                // The field is only null after clear. A rebuilt object starts with fresh state, so
                // a new AlipayChannel, for example, reports its init callback again.
                if (aliPayChannel == null)
                {
                    aliPayChannel = new AlipayChannel();
                }
                channelBase = aliPayChannel;
                break;
            }
            case WEIXINAPPPAY:
            case WEIXINQRPAY:
            case WEIXINH5PAY:
            {
                if (weixinPayChannel == null)
                {
                    weixinPayChannel = new WeixinPayChannel();
                }
                channelBase = weixinPayChannel;
                break;
            }
            case QQAPPPAY:
            {
                if (qqPayChannel == null)
                {
                    qqPayChannel = new QQPayChannel();
                }
                channelBase = qqPayChannel;
                break;
            }
            case EPAY:
            {
                if (epayPayChannel == null)
                {
                    epayPayChannel = new EpayPayChannel();
                }
                channelBase = epayPayChannel;
                break;
            }
            default:
            {
                break;
            }
        }
        return channelBase;
    }

    /**
     * Drops all four shared instances. Callers that already hold a channel keep using their own
     * reference.
     */
    public static void clear()
    {
        aliPayChannel = null;
        weixinPayChannel = null;
        epayPayChannel = null;
        qqPayChannel = null;
    }
}
