package com.zalmevel.ebuilder.coms.sdk.core.exporter;

/** A component query whose data can be exported. */
public interface Exportable {
}
