/*
 * A serializable bean holding one install-conflict detail row as plain fields, with accessors and
 * value methods generated by Lombok and no behavior of its own.
 */
package com.zalmevel.ebuilder.common.installer.conflict.bean;

import lombok.Data;

import java.io.Serializable;
import java.util.Date;

/**
 * Lombok derives equals and hashCode from every field, so changing a field alters the hash and can
 * strand an instance already stored in a hash-based collection.
 */
@Data
public class EbInstallConflictDetail implements Serializable {

    /**
     * Changing this value makes previously serialized instances fail to deserialize with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 1749923083669998355L;

    private Long id;

    private Date createTime;

    private Date updateTime;

    private Long creator;

    private Integer deleteType;

    private String tenantKey;

    private Long parentRecordId;

    private String taskId;

    private String exportTargetId;

    private String importTargetId;

    private  String conflictType;

    private String funIcon;

    private String funType;

    private String funLabel;

    private String funName;

    private String funDetailLabel;

    private String funDetailName;

    private String conflictSource;

    private String conflictTarget;

    private String conflictSourceShow;

    private String conflictTargetShow;

    private String eid;

    private String exportId;

    private String importId;

    private String showMergeTag;

    private String showOrder;

}
