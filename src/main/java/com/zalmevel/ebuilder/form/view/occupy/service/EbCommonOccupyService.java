package com.zalmevel.ebuilder.form.view.occupy.service;

import com.zalmevel.common.component.table.WeaTable;
import com.zalmevel.ebuilder.form.base.request.viewlist.ViewRequestDto;
import com.zalmevel.ebuilder.form.common.entity.advancedview.occupy.ResourceUsage;
import com.zalmevel.ebuilder.form.thirdparty.TPSearchDto;
import com.zalmevel.ebuilder.form.view.occupy.entity.EbCommonResourceUsageInfoVo;
import com.zalmevel.ebuilder.form.view.occupy.entity.EbCommonResourceUsageViewVo;
import com.zalmevel.ebuilder.form.view.occupy.request.EbCommonResourceUsageRequest;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.user.User;

import java.util.List;
import java.util.Map;

/**
 * Service contract for resource usage views: creation, loading, updating, renaming, copying,
 * deletion, listing by object and fetching list data as a WeaTable. Several operations have
 * overloads that take an extra thirdPartyFlag or a TPSearchDto.
 */
public interface EbCommonOccupyService {

    ResourceUsage insert(ResourceUsage resourceUsage, SimpleEmployee currentEmployee);

    EbCommonResourceUsageInfoVo getResourceUsageInfo(Long id, Long resourceUsageId, SimpleEmployee currentEmployee);
    
    EbCommonResourceUsageInfoVo getResourceUsageInfo(Long id, Long resourceUsageId, SimpleEmployee currentEmployee, TPSearchDto tpSearchDto);

    Map<String, Object> updateResourceUsage(EbCommonResourceUsageRequest getResCoveryDataRequest, SimpleEmployee currentEmployee);

    void rename(Long id, String name, User user);

    void rename(Long id, String name, User user, int thirdPartyFlag);

    /**
     * Takes a ViewRequestDto carrying the id, name, third-party flag, user and name label id. This
     * is the form the button service builds for renames.
     */
    void rename(ViewRequestDto viewRequestDto);

    void deleteById(Long id, User user, int thirdPartyFlag);

    void deleteById(Long id, User user);

    /**
     * Returns a map instead of a boolean. The button service passes it straight back to the caller
     * as the copy result.
     */
    Map<String,Object> copyResourceUsage(Long id, String name, SimpleEmployee currentEmployee);

    Map<String,Object> copyResourceUsage(Long id, String name, SimpleEmployee currentEmployee, int thirdPartyFlag);

    

    List<ResourceUsage> getListByObjId(Long objId, User user);

    EbCommonResourceUsageViewVo getResourceUsageSeting(Map<String, Object> params, SimpleEmployee currentEmployee);

    WeaTable getListDatas(Map<String, Object> params,SimpleEmployee currentEmployee);

}
