package com.zalmevel.ebuilder.coms.sdk.core.exporter;

/** Source of the rows and headers of a component data export. */
public interface ExportDataProvider {
}
