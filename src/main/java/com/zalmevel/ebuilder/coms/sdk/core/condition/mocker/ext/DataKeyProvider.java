package com.zalmevel.ebuilder.coms.sdk.core.condition.mocker.ext;

import com.zalmevel.ebuilder.coms.sdk.core.dto.config.common.Dataset;

/** Gives the key under which a field's value stands in the rows of a dataset. */
@FunctionalInterface
public interface DataKeyProvider {

    /**
     * Answers the key a field's value has in the rows of this dataset.
     */
    String dataKey(FieldInfo fieldInfo, Dataset dataset);
}
