/*
 * Declares the order calls. Each reports its outcome to the PayListener passed as its last
 * argument.
 */
package com.brabevel;

/**
 * Order and payment requests.
 */
public interface PayApi {
    void queryOrder(String code, String order, PayListener payListener);

    void submitOrderDetail(String order, String data, String info, String payType, PayListener payListener);

    /**
     * Carries the full order, role and channel details; level is passed as an int.
     */
    void submitChannelOrder(String token, String order, String amount, String goodsId, String goodsName,
                            String roleId, String roleName, String serverId, String serverName,
                            int level, String extendParams, String channelId, String channelSonId, PayListener payListener);

    /**
     * title is an int, while every other order field is a string.
     */
    void createOrder(String code, String order, String error, String extras, String sound, String revert, String channel,
                     String icon, String name, int title, String audio, PayListener payListener);

    void queryPayCode(String token, String order, String error, PayListener payListener);

    void payOrder(String code, String order, String error, PayListener payListener);
}
