/*
 * Overwrites the open API entries of a form module during an install task by comparing two sets of
 * REST API configs. The earlier set is read from EbCache under a key built from the task ID, so it
 * must have been cached earlier in the same task; the new set is built from the passed
 * InterfaceCfgPO list. Either set is passed as null when its source is empty, and
 * EBRestApiOpenApiUtils does the actual update.
 */
package com.zalmevel.ebuilder.form.remote.service.impl;

import com.fasterxml.jackson.core.type.TypeReference;
import com.google.common.collect.Sets;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.form.base.utils.EbCache;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.core.dao.interfacecfg.po.InterfaceCfgPO;
import com.zalmevel.ebuilder.form.remote.pojo.dto.EbCommonEBRestApiCfgDto;
import com.zalmevel.ebuilder.form.remote.service.EBFormRestApiPostHandleService;
import com.zalmevel.ebuilder.form.remote.util.restinterface.EBRestApiOpenApiUtils;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.List;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * @descriptions 表单 REST API 后置处理服务接口实现类
 */
@Service
public class EBFormRestApiPostHandleServiceImpl implements EBFormRestApiPostHandleService {

    @Autowired
    private EBRestApiOpenApiUtils ebRestApiOpenApiUtils;
    @Autowired
    private EbCache ebCache;

    /**
     * 按需安装表单模块：模块版本更新，更新待更新的接口数据
     *
     * @param taskId          安装任务ID
     * @param interfaceCfgPOS 接口集合
     * @param employee        curr user
     */
    @Override
    public void batchCoverOpenApi(Long taskId, List<InterfaceCfgPO> interfaceCfgPOS, SimpleEmployee employee) {
        // For task ID 42 the key is ebform_installer_42_ebdf_interface_cfg.
        final Object o = ebCache.get("ebform_installer_" + taskId + "_ebdf_interface_cfg");
        Set<EbCommonEBRestApiCfgDto> interfaceCfgSet = null;
        if (Util.isNotEmpty(o)) {
            // The cached value is serialised and parsed again so that whatever shape the cache
            // returns becomes a typed set of DTOs.
            interfaceCfgSet = JSONUtil.parse(JSONUtil.stringify(o), new TypeReference<Set<EbCommonEBRestApiCfgDto>>() {
            });
        }
        Set<EbCommonEBRestApiCfgDto> interfaceCfgNew = null;
        if (Util.isNotEmpty(interfaceCfgPOS)) {
            interfaceCfgNew = Sets.newHashSetWithExpectedSize(interfaceCfgPOS.size());
            for (InterfaceCfgPO interfaceCfgPO : interfaceCfgPOS) {
                EbCommonEBRestApiCfgDto ebCommonEBRestApiCfgDto = new EbCommonEBRestApiCfgDto();
                // Only the key, name and type are carried over to the DTO.
                ebCommonEBRestApiCfgDto.setInterfacePk(interfaceCfgPO.getInterfacePk());
                ebCommonEBRestApiCfgDto.setInterfaceName(interfaceCfgPO.getInterfaceName());
                ebCommonEBRestApiCfgDto.setInterfaceType(interfaceCfgPO.getInterfaceType());
                interfaceCfgNew.add(ebCommonEBRestApiCfgDto);
            }
        }
        ebRestApiOpenApiUtils.batchCoverOpenApiVoid(interfaceCfgSet, interfaceCfgNew, employee);
    }
}
