// Stand-in for the SOS upload library (not available from a registry): an upload server environment.
package com.campmobile.core.sos.library.model;

public final class Environment {
    public final String name;

    public Environment(String name) {
        this.name = name;
    }
}
