package com.appdynamics.serverless.tracers.aws.registration;

import feign.RequestLine;

/**
 * Service interface definition for making http requests to send config information.
 */
public interface RegistrationService {

    /**
     * Sends the configuration and returns the controller's registration data in the same call.
     */
    @RequestLine("POST /")
    RegistrationResponse getConfig(final AgentConfig config);

}
