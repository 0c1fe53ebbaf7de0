package com.zalmevel.ebuilder.common.module.app.entity;

import com.zalmevel.common.base.entity.base.BaseEntity;
import lombok.Data;

/**
 * One usage setting of a resource type: who the setting reaches. targetType is ALL, GROUP, ROLE, DEPT,
 * SUBCOMPANY, USER or POSITION; targetId the id of that group, role, department... (unused for ALL).
 */
@Data
public class AppUsageEntity extends BaseEntity {

    private String targetType;

    private Long targetId;
}
