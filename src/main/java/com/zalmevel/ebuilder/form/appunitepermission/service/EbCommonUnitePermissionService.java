/*
 * Declares the unified-permission operations for forms. Lookups go by app id, object id, a
 * type-plus-id pair, or a list of UnitePermission configs, and each takes the acting employee. All
 * lookups but the deprecated overload also take a TPSearchDto. Two converters turn association and
 * button permission lists into UnitePermissionEntity lists, and one method saves a
 * UnitePermissionRequest.
 */
package com.zalmevel.ebuilder.form.appunitepermission.service;

import com.zalmevel.ebuilder.form.common.entity.association.AssociationPermission;
import com.zalmevel.ebuilder.form.common.entity.button.ButtonPermission;
import com.zalmevel.ebuilder.form.common.entity.permission.DetailPermission;
import com.zalmevel.ebuilder.form.common.entity.permission.UnitePermission;
import com.zalmevel.ebuilder.form.common.entity.permission.UnitePermissionEntity;
import com.zalmevel.ebuilder.form.common.entity.permission.UnitePermissionRequest;
import com.zalmevel.ebuilder.form.thirdparty.TPSearchDto;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.List;
import java.util.Map;

public interface EbCommonUnitePermissionService {


    List<UnitePermission> getUniteRightListByAppid(Long appId, SimpleEmployee employee, TPSearchDto tpSearchDto);

    List<DetailPermission> getUniteRightListByObjId(Long objId, SimpleEmployee employee, TPSearchDto tpSearchDto);

    /**
     * 通过type和id来获取权限列表
     */
    @Deprecated
    List<UnitePermissionEntity> getUniteRightListByTypeAndId(Long id, String type, SimpleEmployee employee);

    /**
     * 通过type和id来获取权限列表
     */
    List<UnitePermissionEntity> getUniteRightListByTypeAndId(Long id, String type, SimpleEmployee employee, TPSearchDto tpSearchDto);

    List<UnitePermissionEntity> convertRelationPermissnion2Unite(List<AssociationPermission> associtationPermissionList, SimpleEmployee employee);

    List<UnitePermissionEntity> convertButtonPermissnion2Unite(List<ButtonPermission> buttonPermissionList, SimpleEmployee employee);

    /**
     * Returns a Boolean outcome; how ifCover affects the save is left to the implementation.
     */
    Boolean saveUniteRightList(UnitePermissionRequest unitePermissionRequest, SimpleEmployee employee, Integer ifCover);


    /**
     * Batch form of the object-id lookup: it takes UnitePermission configs instead of raw ids and
     * groups DetailPermission lists under a Long key.
     */
    Map<Long, List<DetailPermission>> getUniteRightListByObjIds(List<UnitePermission> associationConfigs, SimpleEmployee employee, TPSearchDto tpSearchDto);
}
