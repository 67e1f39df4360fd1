// Stand-in for the SOS upload library (not available from a registry): the known environments.
package com.campmobile.core.sos.library.common;

import com.campmobile.core.sos.library.model.Environment;

public final class Environments {
    public static final Environment RELEASE = new Environment("release");
    public static final Environment STAGE = new Environment("stage");
    public static final Environment DEV = new Environment("dev");
}
