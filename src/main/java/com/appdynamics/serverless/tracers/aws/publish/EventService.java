package com.appdynamics.serverless.tracers.aws.publish;

import com.appdynamics.serverless.tracers.aws.events.Event;

import feign.RequestLine;

import java.util.List;

/**
 * Service Interface definition for making http requests to send events.
 */
public interface EventService {

    /**
     * Posts the whole batch as one request to the service's base URL.
     */
    @RequestLine("POST /")
    void postEvents(final List<Event> events);

}
