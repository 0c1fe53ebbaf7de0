package com.zalmevel.ebuilder.coms.sdk.core.dto.config.common.extdatasource;

import com.zalmevel.ebuilder.coms.sdk.core.dto.config.common.fields.FieldTypeDto;
import lombok.Data;

import java.util.Map;

/** An extension field of a dataset: read from a joined dataset or calculated ("local"). */
@Data
public class JoinDataConfig {

    /** "local" (calculated in the main dataset) or a join. */
    private String extType;

    private String extTableType;

    private Map<String, Object> extTitle;

    private String fieldAlias;

    private FieldTypeDto extFieldType;

    /**
     * Typed Object, so it keeps whatever JSON type the config holds.
     */
    private Object scale;

    /** Calculation of a local field ("calStr"). */
    private Map<String, Object> extCalConf;

    /**
     * Used for join fields; a "local" field is calculated from extCalConf instead.
     */
    private JoinDatasource joinDatasource;
}
