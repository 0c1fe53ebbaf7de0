/*
 * Reads, saves, deletes, converts and copies list permissions for a list id and a SimpleEmployee.
 * Several operations come in pairs, where the newer form adds a TPSearchDto or an update type and
 * the older one is marked deprecated. convertEntitie2ListPermission turns ListPermissionEntity
 * items into the ListPermission items that the batch add and update calls take.
 * convertListPermissnion2Unite turns them into the UnitePermissionEntity items that
 * saveUniteListRightList takes.
 */
package com.zalmevel.ebuilder.form.view.list.service;

import com.zalmevel.ebuilder.form.common.entity.list.permission.ListPermission;
import com.zalmevel.ebuilder.form.common.entity.list.permission.ListPermissionEntity;
import com.zalmevel.ebuilder.form.common.entity.list.permission.ListPermissionRequest;
import com.zalmevel.ebuilder.form.common.entity.permission.UnitePermissionEntity;
import com.zalmevel.ebuilder.form.thirdparty.TPSearchDto;
import com.zalmevel.ebuilder.form.view.list.entity.EbCommonListPermissionEntity;
import com.zalmevel.ebuilder.form.view.list.request.EbCommonDeletePermissionRequest;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.List;

public interface EbCommonListPermissionService {

    List<ListPermissionEntity> saveListPermissions(ListPermissionRequest request, SimpleEmployee user, TPSearchDto tpSearchDto);


    /**
     * Deprecated form of the method above, without the TPSearchDto.
     */
    @Deprecated
    List<ListPermissionEntity> saveListPermissions(ListPermissionRequest request, SimpleEmployee simpleEmployee);

    /**
     * There are four getListPermissions overloads; the two without a TPSearchDto are deprecated,
     * and only this one and the deprecated one below take showTp.
     */
    List<ListPermissionEntity> getListPermissions(Long listId,SimpleEmployee user,boolean showTp,TPSearchDto tpSearchDto);

    @Deprecated
    List<ListPermissionEntity> getListPermissions(Long listId, SimpleEmployee user,boolean showTp);

    List<ListPermissionEntity> getListPermissions(Long listId, SimpleEmployee user, TPSearchDto tpSearchDto);


    @Deprecated
    List<ListPermissionEntity> getListPermissions(Long listId, SimpleEmployee user);

    /**
     * Takes the ids inside a request object and returns a permission list, while the List<String>
     * overload below returns nothing.
     */
    List<ListPermissionEntity> deleteByIds(EbCommonDeletePermissionRequest request,SimpleEmployee simpleEmployee,TPSearchDto tpSearchDto);

    void deleteByIds(List<String> ids, SimpleEmployee user);

    boolean checkListRight(Long listId, SimpleEmployee user);

    ListPermission getNewPermission(Long listId, ListPermissionEntity entity);

    /**
     * Deprecated form that takes the older EbCommonListPermissionEntity instead of
     * ListPermissionEntity.
     */
    @Deprecated
    ListPermission getNewPermission(Long listId, EbCommonListPermissionEntity entity);

    List<ListPermission> convertEntitie2ListPermission(Long listId, List<ListPermissionEntity> entities,SimpleEmployee employee);

    void batchAddListPermission(List<ListPermission> entities, SimpleEmployee simpleEmployee);

    /**
     * The updateType argument is what separates this from the deprecated two-argument form further
     * down.
     */
    void batchUpdateListPermission(List<ListPermission> entities, SimpleEmployee simpleEmployee, Integer updateType);

    List<UnitePermissionEntity> convertListPermissnion2Unite(List<ListPermissionEntity> entities, SimpleEmployee user);

    void saveUniteListRightList(List<UnitePermissionEntity> uniteRightList,  SimpleEmployee simpleEmployee,Integer updateType);

    @Deprecated
    void batchUpdateListPermission(List<ListPermission> entities, SimpleEmployee simpleEmployee);


    /**
     * Copies from oldId to newId and, like the newer save and read forms, takes a TPSearchDto.
     */
    void copyListPermission(Long oldId, Long newId, TPSearchDto tpSearchDto, SimpleEmployee user);
}
