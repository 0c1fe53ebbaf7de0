/*
 * Contract for data-right handling keyed by right type, module and source id. It covers granting
 * rights to users, saving and listing a source's rights, checking a user's permission, deleting
 * rights at several granularities, copying rights between sources and share-browser queries.
 * DataRightController uses the four-argument save and the five-argument list, passing its path
 * segments.
 */
package com.zalmevel.ebuilder.common.function.right;

import com.zalmevel.common.component.permission.table.model.PermissionFormListParam;
import com.zalmevel.common.component.table.WeaTable;
import com.zalmevel.ebuilder.common.function.right.enums.DataRightType;

import java.util.List;

public interface DataRightService {

    boolean addPermission(DataRightType rightType, String module, Long sourceId, int permissionType, Long userId);

    /**
     * Same as the overload above with an explicit security level added.
     */
    boolean addPermission(DataRightType rightType, String module, Long sourceId, int permissionType, Long userId, int securityLevel);

    boolean addPermission(DataRightType rightType, String module, Long sourceId,DataRightVO right);

    /**
     * The overload without submodule and table takes only the module with the request.
     */
    List<DataRightVO> save(String module, String submodule, String table, DataRightRequest dataRightRequest);

    List<DataRightVO> save(String module, DataRightRequest dataRightRequest);

    List<DataRightVO> list(String module, String submodule, String table, Long sourceId, DataRightType rightType);

    List<DataRightVO> list(String table, Long sourceId, DataRightType rightType);

    List<DataRightVO> listBySourceIds(String module, List<Long> sourceIds, String table, DataRightType rightType);

    List<DataRightVO> listBySourceIdsWithoutPermissionType(String module, List<Long> sourceIds, String table, DataRightType rightType);

    boolean hasPermission(Long userId, String permissionId, DataRightType rightType);

    /**
     * Unlike the three-argument form, this check is also given a source id and table.
     */
    boolean hasPermission(Long userId, String permissionId, DataRightType rightType, Long sourceId, String table);

    boolean deletePermission(Long sourceId, String module);

    boolean deletePermission(Long recordId, String module, DataRightType rightType);

    /**
     * Three delete overloads narrow the scope: by source and module, by record id and right type,
     * or by source, permission type, user and right type.
     */
    boolean deletePermission(Long sourceId, String module, int permissionType, Long userId, DataRightType rightType);

    WeaTable getPermissionByShareBrowser(PermissionFormListParam param);

    /**
     * Copies rights from one source id to another within the given module, right type and table.
     */
    boolean copyPermissions(Long fromSourceId, Long toSourceId, String module, DataRightType dataRightType, Long userId, String table);

    boolean addCreatorPermission(DataRightType rightType, String moduleId, Long sourceId, Long creator);

}
