// Stand-in for PermissionExternal of the platform MyBatis library (common.mybatis: rights that a module checks for others) (not in this repository); members as the parts use them.
package com.zalmevel.common.mybatis.permission.external;

import com.zalmevel.common.mybatis.permission.external.entity.DocOptType;
import com.zalmevel.eteams.file.client.constant.FileOpType;

import java.util.Map;

/** What a module answers when another module asks for the rights on one of its records, documents or files. */
public interface PermissionExternal {
    boolean hasPermission(Map<String, Object> param);

    Map<DocOptType, Boolean> checkDocRight(Long docId, Long currentEmployeeId, Map<String, Object> otherParam);

    Map<FileOpType, Boolean> checkFileRight(Long fileId, Long refId, Long currentEmployeeId, Map<String, Object> otherParam);
}
