/*
 * Bundles the inputs for resetting field permissions: ids, the permission, data rows, table and
 * field names, the field-to-column map and the user.
 */
package com.zalmevel.ebuilder.form.base.entity.permission;

import com.zalmevel.ebuilder.form.common.entity.permission.Permission;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class EbuilderFieldPermissionResetParam implements Serializable{

    private Long objId;//应用id
    private Permission permission;//权限
    private List<Map<String, Object>> dataList;//数据集合
    private String permissionId;//权限id、
    /**
     * A primitive int, so it reads 0 when never set.
     */
    private int sourceType;//来源类型、
    private String tableName;//表名
    private Map<String, String> physicalTableFieldsDbNameMap;//物理表字段映射
    private String fieldName;//字段名称
    private SimpleEmployee user;//当前用户

}
