/*
 * An entry of the "bts" list in a registration reply. It pairs a numeric id with an entry point
 * name and type, which Gson fills from bt_id, entry_point_name and entry_point_type. Only getters
 * are offered, so the values stay as built.
 */
package com.appdynamics.serverless.tracers.aws.transactions;

import com.google.gson.annotations.SerializedName;

public class RegisteredBT {
    @SerializedName("bt_id")
    private long id;

    @SerializedName("entry_point_name")
    private String name;

    @SerializedName("entry_point_type")
    private String entryPointType;

    /**
     * Stores the values as given with no checks, so a null name or type stays null.
     */
    public RegisteredBT(final long id, final String name, final String entryPointType) {
        this.id = id;
        this.name = name;
        this.entryPointType = entryPointType;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getEntryPointType() {
        return entryPointType;
    }

    @Override
    public String toString() {
        return "RegisteredBT{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", entryPointType='" + entryPointType + '\'' +
                '}';
    }
}
