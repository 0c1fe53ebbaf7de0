/*
 * An app folder record: its name and name label id, a mark and a refAppType, on top of
 * BaseEntity's common fields.
 */
package com.zalmevel.ebuilder.common.module.app.entity;

import com.zalmevel.common.base.entity.base.BaseEntity;
import lombok.Data;

@Data
public class AppFolderEntity extends BaseEntity {
    private String name;

    private Long nameLabelId;

    private String mark;

    private Integer refAppType;
}
