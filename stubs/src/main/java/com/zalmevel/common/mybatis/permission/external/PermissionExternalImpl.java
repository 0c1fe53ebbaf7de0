// Stand-in for PermissionExternalImpl of the platform MyBatis library (common.mybatis) (not in this repository); members as the parts use them.
package com.zalmevel.common.mybatis.permission.external;

import com.zalmevel.common.mybatis.permission.external.entity.DocOptType;
import com.zalmevel.eteams.file.client.constant.FileOpType;

import java.util.HashMap;
import java.util.Map;

/** Base of a module's answers: grants nothing until the module overrides a check. */
public class PermissionExternalImpl implements PermissionExternal {
    @Override
    public boolean hasPermission(Map<String, Object> param) {
        return false;
    }

    @Override
    public Map<DocOptType, Boolean> checkDocRight(Long docId, Long currentEmployeeId, Map<String, Object> otherParam) {
        return new HashMap<>();
    }

    @Override
    public Map<FileOpType, Boolean> checkFileRight(Long fileId, Long refId, Long currentEmployeeId, Map<String, Object> otherParam) {
        return new HashMap<>();
    }
}
