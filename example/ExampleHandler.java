import com.amazonaws.services.lambda.runtime.Context;
import com.appdynamics.serverless.tracers.aws.api.ExitCall;
import com.appdynamics.serverless.tracers.aws.api.MonitoredRequestStreamHandler;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * The example function. It writes the event back; for an event with "exit": {"type": ...,
 * "properties": {...}} it makes that exit call and adds the call's correlation header to the output;
 * an event with an "error" field makes it fail.
 */
public class ExampleHandler extends MonitoredRequestStreamHandler {

    @Override
    public void handleMonitoredRequest(InputStream inputStream, OutputStream outputStream, Context context) throws IOException {
        JsonObject event = JsonParser.parseReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8)).getAsJsonObject();
        if (event.has("error")) {
            throw new IllegalStateException(event.get("error").getAsString());
        }
        if (event.has("exit")) {
            JsonObject exit = event.getAsJsonObject("exit");
            Map<String, String> properties = new Gson().fromJson(exit.get("properties"), new TypeToken<Map<String, String>>() { }.getType());
            ExitCall exitCall = getTransaction().createExitCall(exit.get("type").getAsString(), properties);
            exitCall.start();
            // The call to the backend goes here, with exitCall.getCorrelationHeader() passed on.
            exitCall.stop();
            event.addProperty("correlation_header", exitCall.getCorrelationHeader());
        }
        outputStream.write(event.toString().getBytes(StandardCharsets.UTF_8));
    }
}
