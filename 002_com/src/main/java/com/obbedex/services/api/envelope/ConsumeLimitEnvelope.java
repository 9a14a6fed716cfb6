/*
 * Adds no fields; the answer lies only in code and msg.
 */
package com.obbedex.services.api.envelope;

public class ConsumeLimitEnvelope extends Envelope {
}
