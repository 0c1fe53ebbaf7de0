package com.zalmevel.ebuilder.common.function.right;

import com.zalmevel.ebuilder.common.function.right.enums.DataRightType;

import com.zalmevel.ebuilder.common.function.right.enums.DataTargetType;

import lombok.Data;

import java.util.*;

@Data
public class DataRightVO {
    private String shareKey;

    private String moduleId;

    private Long sourceId;

    /**
     * Integer, distinct from the String roleLevel below; the two are separate properties.
     */
    private Integer _roleLevel;

    private DataTargetType targetType;

    private Long targetId;

    /**
     * No default, so null when unset, unlike targetMaxSecLevel.
     */
    private Integer targetMinSecLevel;

    /** 0 when unset: the data-right save widens a level of 0 or less to 999 */
    private Integer targetMaxSecLevel = 0;

    private String roleLevel;

    private String positionLevel;

    private List<Map<String,Object>> positionLevelSubcompany;

    private List<Map<String,Object>> positionLevelDepartment;

    private Map<String,String> secLevel;

    private String permissionTargetType;

    private List<String> departmentAttribute;

    private Long id;

    private Integer permissionType;

    private String sourceType;

    private String sourceOriginId;

    private String userType;

    private List<String> positionAttribute;

    private String targetName;

    private Map<String,Object> avatar;

    private String objIdSpan;

    private String content;

    private String objTypeSpan;

    private String objType;

    private String icon;

    private String browserType;

    private Boolean extra;

    private List objIdList;

    private Object objIds;
    private String permissionId;
    private DataRightType rightType;

    /**
     * A view right on a page or object (sourceId) given to one target: type and id of whom it is given to;
     * the view right type with its permission id and code.
     */
    public static DataRightVO buildPageViewRightDto(Long sourceId, DataTargetType targetType, Long targetId) {
        // Levels are left alone: min stays null, max 0. Example: VIEW gives permissionId
        // "ebuilder_view" and permissionType 1.
        DataRightVO vo = new DataRightVO();
        vo.setSourceId(sourceId);
        vo.setTargetType(targetType);
        vo.setTargetId(targetId);
        vo.setRightType(DataRightType.VIEW);
        // permissionId and permissionType come from the same constant as rightType, so the three
        // agree.
        vo.setPermissionId(DataRightType.VIEW.getPermissionId());
        vo.setPermissionType(DataRightType.VIEW.getCode());
        return vo;
    }
}
