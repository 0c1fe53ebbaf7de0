package com.zalmevel.ebuilder.common.packing.common.param;

import lombok.Data;

import java.util.List;

@Data
public class PackingParam {
    private String appId;

    /**
     * Used only when appId is blank. The first id then becomes the context's export id.
     */
    private List<String> exportIds;

    /** The export's choices (JSON, may be URL-encoded), e.g. the forms whose rows go with it: {"table":{"ebdf_obj":[ids]}}. */
    private String config;
}
