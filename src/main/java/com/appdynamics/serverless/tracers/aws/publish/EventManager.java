/*
 * Buffers events in a bounded queue supplied by the caller and posts them in batches through
 * EventService. offer adds one event without blocking and returns false when the queue is full.
 * flush posts only once flushPeriodMs has passed since the last sending attempt, so callers can
 * call it often and rely on it to throttle. A failed post is logged at ERROR, and the drained
 * events are not put back.
 */
package com.appdynamics.serverless.tracers.aws.publish;

import com.appdynamics.serverless.tracers.aws.events.Event;
import com.appdynamics.serverless.tracers.aws.logging.AWSLambdaLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;

public class EventManager {
    private final ArrayBlockingQueue<Event> eventQueue;
    private final EventService eventService;
    private AWSLambdaLogger logger;

    private long lastTimeEventsFlushed;
    private final long flushPeriodMs;

    public EventManager(ArrayBlockingQueue<Event> eventQueue,
                        AWSLambdaLogger logger,
                        EventService eventService,
                        final long flushPeriodMs) {
        this.eventQueue = eventQueue;
        this.eventService = eventService;

        this.logger = logger;
        // Starting the clock here means a flush within flushPeriodMs of construction sends
        // nothing.
        lastTimeEventsFlushed = System.currentTimeMillis();
        this.flushPeriodMs = flushPeriodMs;
    }

    public boolean offer(final Event event) {
        return eventQueue.offer(event);
    }

    public void flush() {
        final long now = System.currentTimeMillis();

        // With a 5000 ms period, a flush 3000 ms after the last send returns at once and leaves
        // the queue intact, while one at 5000 ms sends. A period of zero or less sends on every
        // call.
        if (now - lastTimeEventsFlushed < flushPeriodMs) {
            return;
        }

        sendEvents();
        // The timestamp advances even when the queue was empty or the post failed, because
        // sendEvents catches its own exceptions.
        lastTimeEventsFlushed = now;
    }
    private void sendEvents() {
        try {
            final List<Event> toSend = new ArrayList<Event>();

            // drainTo moves out every event queued at this moment; events offered afterwards wait
            // for the next flush that passes the period check.
            eventQueue.drainTo(toSend);
            if (!toSend.isEmpty()) {
                logger.log(AWSLambdaLogger.LogLevel.DEBUG, "Sending events => %s", toSend);
                eventService.postEvents(toSend);
            }
        } catch (Exception e) {
            logger.log(AWSLambdaLogger.LogLevel.ERROR, "ERROR sending events => %s", e.getMessage());
        }
    }
}
