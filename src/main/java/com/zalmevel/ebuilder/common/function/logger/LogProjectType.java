package com.zalmevel.ebuilder.common.function.logger;

/**
 * Kinds of projects (where an element lives) in the operation log; the label is the kind's display name.
 */
public enum LogProjectType {
    APP("app"),
    FOLDER("folder");

    /**
     * The display text itself, e.g. FOLDER gives "folder".
     */
    private final String labelId;

    LogProjectType(String labelId) {
        this.labelId = labelId;
    }

    public String getLabelId() {
        return labelId;
    }
}
