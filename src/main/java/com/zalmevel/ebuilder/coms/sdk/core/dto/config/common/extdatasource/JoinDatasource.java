package com.zalmevel.ebuilder.coms.sdk.core.dto.config.common.extdatasource;

import com.zalmevel.ebuilder.coms.sdk.core.dto.config.common.Dataset;
import com.zalmevel.ebuilder.coms.sdk.core.dto.config.common.QueryField;
import lombok.Data;

import java.util.ArrayList;
import java.util.List;

/** A dataset joined to the main dataset of a component, with the join conditions and the fields read from it. */
@Data
public class JoinDatasource {

    private Dataset dataset;

    /**
     * Both lists start empty so code can fill them directly; a JSON config may still set them to
     * null.
     */
    private List<JoinDatasourceCondition> joinConditions = new ArrayList<>();

    private List<QueryField> queryFields = new ArrayList<>();
}
