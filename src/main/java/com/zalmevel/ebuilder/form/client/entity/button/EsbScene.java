package com.zalmevel.ebuilder.form.client.entity.button;

import com.zalmevel.ebuilder.form.client.entity.button.EsbScenePositionEntity;
import java.util.Date;
import java.util.List;

import lombok.Data;

@Data
public class EsbScene {

    private Long appId;
    private String appName;
    private Long applicationId;
    private String button;
    private String buttonIds;
    private Date createTime;
    private String creator;
    private List<EsbScenePositionEntity> esbScenePositionEntityList;
    private Long id;
    private String sceneName;
    private Long sourceId;
    private String sourceName;
    private String sourceType;
    private Integer status;
    private String tenantKey;
    private String triggerMode;
    private Date updateTime;

    private String triggerType;
}
