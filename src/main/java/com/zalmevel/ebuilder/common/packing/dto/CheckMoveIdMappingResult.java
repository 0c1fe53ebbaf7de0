/*
 * Import check result: a Boolean, possibly null, saying whether id mapping must move, plus an
 * import ID list that starts empty; Lombok @Data generates accessors.
 */
package com.zalmevel.ebuilder.common.packing.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * 检查导入是否有需要移动数据那部分的结果
 */
@Data
public class CheckMoveIdMappingResult implements Serializable {
    private static final long serialVersionUID = -1L;

    /**
     * 是否需要迁移
     */
    private Boolean needMoveIdMapping;

    /**
     * 目标环境已存在idmapping数据的导入ID
     */
    private List<String> targetExistIdMappingImportId = new ArrayList<>();
}
