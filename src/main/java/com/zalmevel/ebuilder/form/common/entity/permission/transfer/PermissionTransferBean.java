/*
 * Lombok-generated accessors carry one transfer entry: its id, name, permission kinds, flow node
 * maps and object id.
 */
package com.zalmevel.ebuilder.form.common.entity.permission.transfer;

import lombok.Data;
import java.util.List;
import java.util.Map;

@Data
public class PermissionTransferBean {
    private Long id;

    private String name;

    private List<TransferPermissionType> permissionTypes;

    private List<Map<String,  Object>> flowNodes;

    private Long objId;
}
