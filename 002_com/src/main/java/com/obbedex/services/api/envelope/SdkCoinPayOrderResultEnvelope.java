package com.obbedex.services.api.envelope;

public class SdkCoinPayOrderResultEnvelope extends Envelope {
}
