package com.zalmevel.ebuilder.form.entity.datasource;

/**
 * Where the data of a form comes from: source type, group, table, whether it is a physical
 * table, and the application.
 */
public interface DataSource {

    String getDsSourceType();

    String getDsGroupId();

    String getDsTableId();

    /**
     * An Integer flag, not boolean; null where unknown, as in DefaultDataSource.
     */
    Integer getDsIsPhysical();

    String getEbAppId();
}
