/*
 * Builds a Feign HTTP client for the interface type at the given base URI. It encodes and decodes
 * JSON with Gson, adds the supplied headers to every request, and sends Feign's full request and
 * response logging to the Lambda logger at DEBUG.
 */
package com.appdynamics.serverless.tracers.aws.utils;

import com.appdynamics.serverless.tracers.aws.logging.AWSLambdaLogger;

import feign.Feign;
import feign.Logger;
import feign.gson.GsonDecoder;
import feign.gson.GsonEncoder;

import java.util.Map;

public class ServiceProvider<T> {

    /**
     * The interceptor reads the headers map on each request, so later changes to that map affect
     * calls made through the returned client.
     */
    public T get(String uri, Class<T> type, final AWSLambdaLogger logger, final Map <String, String> headers) {
        return Feign.builder()
                .encoder(new GsonEncoder())
                .decoder(new GsonDecoder())
                .logLevel(Logger.Level.FULL)
                .requestInterceptor(template ->
                        headers.forEach((key, value) -> template.header(key, value)))
                .logger(new Logger() {
                    @Override
                    protected void log(String configKey, String format, Object... args) {
                        // methodTag prefixes each entry with the config key, and the appended %n
                        // ends the entry with a line separator.
                        logger.log(AWSLambdaLogger.LogLevel.DEBUG,
                                methodTag(configKey) + format + "%n",
                                args);
                    }
                }).target(type, uri);
    }
}
