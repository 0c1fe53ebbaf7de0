package com.zalmevel.ebuilder.coms.ei.enums;

/** Kinds of differences an import finds. */
public enum ConflictType {
}
