package com.zalmevel.ebuilder.coms.sdk.core.dto.query;

import com.zalmevel.esb.common.sdk.businessForm.dto.setting.OutFormDto;
import lombok.Data;

import java.util.List;
import java.util.Map;

/** A filter a page hands to an ESB dataset: the ESB config and the data to filter with. */
@Data
public class EsbFilter {

    private OutFormDto config;

    /**
     * One map per record. It has no default, so it may be null.
     */
    private List<Map<String, Object>> data;
}
