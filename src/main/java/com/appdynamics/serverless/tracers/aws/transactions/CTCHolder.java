package com.appdynamics.serverless.tracers.aws.transactions;

/**
 * Holder for the current transaction context; AppDynamics.init creates one and keeps nothing of it.
 */
public class CTCHolder {
}
