import com.amazonaws.services.lambda.runtime.ClientContext;
import com.amazonaws.services.lambda.runtime.CognitoIdentity;
import com.amazonaws.services.lambda.runtime.Context;
import com.amazonaws.services.lambda.runtime.LambdaLogger;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Plays the Lambda runtime for the example: calls ExampleHandler once for each event file named on
 * the command line, with a context of its own, and prints each output.
 */
public class LocalLambdaRuntime implements Context {

    public static void main(String[] args) {
        ExampleHandler handler = new ExampleHandler();
        LocalLambdaRuntime context = new LocalLambdaRuntime();
        for (String eventFile : args) {
            System.out.println("=== invoking with " + eventFile);
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            try (InputStream input = new FileInputStream(eventFile)) {
                handler.handleRequest(input, output, context);
                System.out.println("=== output: " + new String(output.toByteArray(), StandardCharsets.UTF_8));
            } catch (Exception e) {
                System.out.println("=== failed: " + e);
            }
        }
    }

    static class StdoutLogger implements LambdaLogger {
        public void log(String message) {
            System.out.print(message);
        }

        public void log(byte[] message) {
            System.out.print(new String(message, StandardCharsets.UTF_8));
        }
    }

    private final LambdaLogger logger = new StdoutLogger();

    public String getAwsRequestId() {
        return "local-request";
    }

    public String getLogGroupName() {
        return "/aws/lambda/example-function";
    }

    public String getLogStreamName() {
        return "local";
    }

    public String getFunctionName() {
        return "example-function";
    }

    public String getFunctionVersion() {
        return "1";
    }

    public String getInvokedFunctionArn() {
        return "arn:aws:lambda:us-east-1:000000000000:function:example-function";
    }

    public CognitoIdentity getIdentity() {
        return null;
    }

    public ClientContext getClientContext() {
        return null;
    }

    public int getRemainingTimeInMillis() {
        return 30000;
    }

    public int getMemoryLimitInMB() {
        return 512;
    }

    public LambdaLogger getLogger() {
        return logger;
    }
}
