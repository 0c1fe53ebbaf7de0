package com.zalmevel.ebuilder.coms.ei.enums;

/** Tables whose rows are exported with an application. */
public enum ExportTable {
}
