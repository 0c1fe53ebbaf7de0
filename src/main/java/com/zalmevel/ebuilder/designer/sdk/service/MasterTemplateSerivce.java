/*
 * Contract for master component templates. It lists them by ids or by module, optionally filling
 * component properties and adjusting multilingual values. It also finds one as a VO, creates one,
 * copies from a CopyEntityDto, updates singly or in bulk, and deletes by id array.
 */
package com.zalmevel.ebuilder.designer.sdk.service;

import com.zalmevel.ebuilder.common.enums.BelongModule;
import com.zalmevel.ebuilder.common.module.designer.entity.LayoutComponentEntity;
import com.zalmevel.ebuilder.common.module.designer.entity.MasterComponentEntity;
import com.zalmevel.ebuilder.common.module.designer.vo.MasterComponentVO;
import com.zalmevel.ebuilder.designer.sdk.dto.CopyEntityDto;
import java.util.List;
import java.util.Map;

public interface MasterTemplateSerivce {

    List<MasterComponentEntity> listByIds(List<Long> ids, BelongModule belongModule, String tenantKey, Long userId, boolean fillComponentProperty, boolean modifyMultilingual);

    List<MasterComponentEntity> listByModule(BelongModule belongModule, Long userId, String tenantKey, boolean fillComponentProperty, boolean modifyMultilingual);

    MasterComponentVO findById(Long id, String tenantKey);

    MasterComponentEntity update(MasterComponentVO masterComponent, boolean updateConfig, boolean createIfNotExist);

    /**
     * The bulk form takes a map from a Long id to a map of string keys, each holding a list of
     * layout components.
     */
    void update(Map<Long, Map<String, List<LayoutComponentEntity>>> masterComponentMap, String tenantKey);

    MasterComponentEntity create(MasterComponentVO masterComponent);

    MasterComponentEntity copy(CopyEntityDto copyEntityDto);

    void batchDelete(Long[] ids, String tenantKey);

    void batchDelete(Long[] ids, String tenantKey, boolean check);
}

