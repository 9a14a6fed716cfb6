package com.obbedex.services.api.envelope;

public class SdkCoinHistoryOrdersEnvelope extends Envelope {
}
