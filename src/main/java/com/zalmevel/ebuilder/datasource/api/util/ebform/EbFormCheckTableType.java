package com.zalmevel.ebuilder.datasource.api.util.ebform;

/**
 * Tells a form's table type; the form service's PhysicalTableUtil is the one that does.
 */
public interface EbFormCheckTableType {
}
