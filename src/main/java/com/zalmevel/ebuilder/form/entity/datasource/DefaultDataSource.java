package com.zalmevel.ebuilder.form.entity.datasource;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A data source named by its source type, the service (group) that serves it and its id there.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class DefaultDataSource implements DataSource {

    private String sourceType;

    private String groupId;

    private String id;

    @Override
    public String getDsSourceType() {
        return sourceType;
    }

    @Override
    public String getDsGroupId() {
        return groupId;
    }

    @Override
    public String getDsTableId() {
        return id;
    }

    /** Not known for a source named only by type, group and id. */
    @Override
    public Integer getDsIsPhysical() {
        return null;
    }

    /** Not known for a source named only by type, group and id. */
    @Override
    public String getEbAppId() {
        return null;
    }
}
