package com.zalmevel.ebuilder.coms.sdk.core.dto.query;

import lombok.Data;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/** The compare part of a filter tree leaf: function, value and what the value refers to. */
@Data
public class Condition {

    /** Compare function (FuncType value). */
    private String func;

    /** Value kind: a fixed value, a form field ("formField"), a variable ("{...}"). */
    private String type;

    /** String, list of strings or (organisation permissions) map. */
    private Object value;

    private String customSelect;

    private String matchType;

    private String groupId;

    private String selectId;

    private String fieldValue;

    private String fieldAlias;

    private String fieldValueAlias;

    private Boolean mainField;

    /** True when neither a function nor a value is set. */
    public boolean isEmpty() {
        // The value is tested through toString, so an empty list ("[]") counts as set. Either a
        // function or a value alone makes the condition non-empty.
        return (func == null || func.isEmpty()) && (value == null || value.toString().isEmpty());
    }

    /** True when the value is one of the "manageable organisations" variables. */
    public boolean isManageAbleOrganize() {
        // Tests type, not value. The match is exact and lower case.
        return "{manageableorganize}".equals(type)
                || "{departmentmanageableorganize}".equals(type)
                || "{supcompanymanageableorganize}".equals(type);
    }

    /**
     * Turns a manageable-organisation value ({permissionType, permissionDatas}) into the matching
     * permission compare function and the comma-joined ids of the permission data.
     */
    @SuppressWarnings("unchecked")
    public void convertByManageAbleOrganize() {
        // A value that is not a map leaves both func and value as they are. After one call the
        // value is a String, so a second call changes nothing.
        if (!(value instanceof Map)) {
            return;
        }
        Map<String, Object> valueMap = (Map<String, Object>) value;
        Object permissionType = valueMap.get("permissionType");
        if ("specifyRolePermissions".equals(permissionType)) {
            // Any function other than "aggregate" becomes the negated permission function. An
            // unknown permissionType keeps func, but the value is still rewritten below.
            func = "aggregate".equals(func) ? "roleorgper" : "notroleorgper";
        } else if ("specifyOrgPermissions".equals(permissionType)) {
            func = "aggregate".equals(func) ? "authorgper" : "notauthorgper";
        }
        List<Map<String, Object>> datas = valueMap.get("permissionDatas") instanceof List
                ? (List<Map<String, Object>>) valueMap.get("permissionDatas") : new ArrayList<>();
        // Entries without an id leave empty parts: ids 3, none, 5 give "3,,5". Missing
        // permissionDatas gives "".
        value = datas.stream().map(d -> d.get("id") == null ? "" : d.get("id").toString()).collect(Collectors.joining(","));
    }
}
