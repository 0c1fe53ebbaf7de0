package com.zalmevel.ebuilder.coms.ei.enums;

/** Objects of a component that an import compares. */
public enum ConflictObjType {
}
