/*
 * Request bean extending BaseRequest; it holds data only, with Lombok generating getters, setters,
 * equals, hashCode and toString.
 */
package com.zalmevel.ebuilder.form.entity.data;

import com.zalmevel.ebuilder.form.entity.base.BaseRequest;
import lombok.Data;

import java.util.List;
import java.util.Map;

@Data
public class CreateDefaultValueRequest extends BaseRequest {

    private String openSource;

    private String openSourceId;

    private String targetConditionId;

    private String associationId;

    private String associationDataId;

    private String objId;

    private List<Map<String, Object>> openSourceDatas;

    /**
     * Held as a string rather than a boolean, as is isFlow below.
     */
    private String isCopy;

    private Map<String, Object> paramWrapper;

    /**
     * Typed as Object, so any structure can be bound here, and readers must cast it.
     */
    private Object customDfValueParam;

    private Object customParam;

    private List<Map<String, Object>> formDataCopyFields;

    private Long distributeId;

    private Map<String, Object> linkInfo;

    private Map<String, Object> dataset;

    private Long openSourceAppId;
    private String isFlow;
}
