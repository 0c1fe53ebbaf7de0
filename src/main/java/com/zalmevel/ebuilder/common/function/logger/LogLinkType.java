package com.zalmevel.ebuilder.common.function.logger;

/**
 * Kinds of elements an operation log entry links to.
 */
public enum LogLinkType {
    APP("app"),
    PAGE("page"),
    FOLDER("folder"),
    GROUP("group"),
    COMPONENT("component");

    /**
     * Lower-case text of the constant, e.g. APP gives "app".
     */
    private final String name;

    LogLinkType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
