package com.obbedex.services.api.envelope;

public class PayEnvelope extends Envelope {
    public static class Alipay extends Envelope {
    }

    public static class Weixinpay extends Envelope {
    }

    public static class QRPay extends Envelope {
    }

    public static class OrderStatus extends Envelope {
    }
}
