package com.obbedex.services.api.envelope;

public class PopupsInfoEnvelope extends Envelope {
}
