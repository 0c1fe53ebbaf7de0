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
}
