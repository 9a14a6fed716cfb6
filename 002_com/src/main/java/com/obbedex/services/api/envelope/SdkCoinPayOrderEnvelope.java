package com.obbedex.services.api.envelope;

public class SdkCoinPayOrderEnvelope extends Envelope {
}
