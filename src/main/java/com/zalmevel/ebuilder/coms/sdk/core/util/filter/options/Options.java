package com.zalmevel.ebuilder.coms.sdk.core.util.filter.options;

/** Options of the in-memory filtering of rows (DatabaseMocker). */
public enum Options {
}
