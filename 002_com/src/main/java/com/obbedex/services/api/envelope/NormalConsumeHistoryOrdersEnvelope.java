package com.obbedex.services.api.envelope;

public class NormalConsumeHistoryOrdersEnvelope extends Envelope {
}
