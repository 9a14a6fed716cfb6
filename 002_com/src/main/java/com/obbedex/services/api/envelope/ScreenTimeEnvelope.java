package com.obbedex.services.api.envelope;

public class ScreenTimeEnvelope extends Envelope {
}
