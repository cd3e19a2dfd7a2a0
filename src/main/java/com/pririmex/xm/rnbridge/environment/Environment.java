package com.pririmex.xm.rnbridge.environment;

/**
 * Backend environments. The label is stored in preferences and read back with valueOf, so it is
 * the constant's name.
 */
public enum Environment {
    PROD,
    STAGING,
    GOV1;

    public String getLabel() {
        return name();
    }
}
