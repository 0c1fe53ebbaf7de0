package com.zalmevel.ebuilder.form.client.entity.button;

import java.util.List;

import com.zalmevel.common.base.entity.base.BaseEntity;
import lombok.Data;
import lombok.EqualsAndHashCode;

/** An integration (ESB) scene of an app: id, tenant and audit fields come from BaseEntity. */
@Data
@EqualsAndHashCode(callSuper = true)
public class EsbScene extends BaseEntity {

    /**
     * equals and hashCode include BaseEntity's fields (callSuper = true), so scenes that match
     * here but differ in id are not equal.
     */
    private Long appId;
    private String appName;
    private Long applicationId;
    private String button;
    private String buttonIds;
    private List<EsbScenePositionEntity> esbScenePositionEntityList;
    private String sceneName;
    private Long sourceId;
    private String sourceName;
    private String sourceType;
    private Integer status;
    private String triggerMode;

    private String triggerType;
}
