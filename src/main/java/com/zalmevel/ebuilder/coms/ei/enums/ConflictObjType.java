package com.zalmevel.ebuilder.coms.ei.enums;

/** Parts of a component that an import compares with the installed one. */
public enum ConflictObjType {
    /**
     * One constant per compare method of ComponentCompare.
     */
    TITLE, DATASET, EVENT, STYLE
}
