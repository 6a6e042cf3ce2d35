package com.appdynamics.serverless.tracers.aws.transactions;

import java.util.Objects;

/**
 * Key of the registered BT cache: BT name and entry point type.
 */
public class BTIdentifyingInfo {

    private final String name;

    private final String entryPointType;

    public BTIdentifyingInfo(String name, String entryPointType) {
        this.name = name;
        this.entryPointType = entryPointType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        BTIdentifyingInfo that = (BTIdentifyingInfo) o;
        return Objects.equals(name, that.name) &&
                Objects.equals(entryPointType, that.entryPointType);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, entryPointType);
    }
}
