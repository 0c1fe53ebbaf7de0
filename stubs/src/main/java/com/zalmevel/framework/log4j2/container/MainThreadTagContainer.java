// Stand-in for the platform's logging library: the job key that tags the log lines of the current thread.
package com.zalmevel.framework.log4j2.container;

public class MainThreadTagContainer {

    public static final ThreadLocal<String> jobKeyThreadContext = new ThreadLocal<>();

    private MainThreadTagContainer() {
    }
}
