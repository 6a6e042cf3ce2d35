package com.appdynamics.serverless.tracers.aws.correlation;

import java.util.List;

/**
 * What a transaction's first exit call leaves for the next ones: the header's root and the encoded
 * caller chains.
 */
public class HeaderChain {

    private String root;
    private List<String> fromCompIds;
    private String fromCompChainString;
    private String exitTypeCallChain;
    private String exitSubTypeCallChain;
    private String toCompChain;
    private String threadCallChainForOutOfProcess;
    private boolean snapshotEnabledSet;

    public String getRoot() {
        return root;
    }

    public void setRoot(String root) {
        this.root = root;
    }

    public List<String> getFromCompIds() {
        return fromCompIds;
    }

    public String getFromCompChainString() {
        return fromCompChainString;
    }

    public void setFromCompChain(List<String> fromCompIds, String fromCompChainString) {
        this.fromCompIds = fromCompIds;
        this.fromCompChainString = fromCompChainString;
    }

    public String getExitTypeCallChain() {
        return exitTypeCallChain;
    }

    public void setExitTypeCallChain(String exitTypeCallChain) {
        this.exitTypeCallChain = exitTypeCallChain;
    }

    public String getExitSubTypeCallChain() {
        return exitSubTypeCallChain;
    }

    public void setExitSubTypeCallChain(String exitSubTypeCallChain) {
        this.exitSubTypeCallChain = exitSubTypeCallChain;
    }

    public String getToCompChain() {
        return toCompChain;
    }

    public void setToCompChain(String toCompChain) {
        this.toCompChain = toCompChain;
    }

    public String getThreadCallChainForOutOfProcess() {
        return threadCallChainForOutOfProcess;
    }

    public void setThreadCallChainForOutOfProcess(String threadCallChainForOutOfProcess) {
        this.threadCallChainForOutOfProcess = threadCallChainForOutOfProcess;
    }

    public void setSnapshotEnabledSet() {
        this.snapshotEnabledSet = true;
    }

    @Override
    public String toString() {
        return "HeaderChain{" +
                "root='" + root + '\'' +
                ", fromCompChainString='" + fromCompChainString + '\'' +
                ", exitTypeCallChain='" + exitTypeCallChain + '\'' +
                ", exitSubTypeCallChain='" + exitSubTypeCallChain + '\'' +
                ", toCompChain='" + toCompChain + '\'' +
                ", threadCallChainForOutOfProcess='" + threadCallChainForOutOfProcess + '\'' +
                ", snapshotEnabledSet=" + snapshotEnabledSet +
                '}';
    }
}
