package com.zalmevel.ebuilder.form.remote.service;

import com.zalmevel.ebuilder.form.core.dao.interfacecfg.po.InterfaceCfgPO;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.List;

/**
 * @descriptions 表单 REST API 后置处理服务接口定义
 */
public interface EBFormRestApiPostHandleService {

    /**
     * 按需安装表单模块：模块版本更新，更新待更新的接口数据
     * @param taskId 安装任务ID
     * @param interfaceCfgPOS 接口集合
     * @param employee curr user
     */
    void batchCoverOpenApi(Long taskId, List<InterfaceCfgPO> interfaceCfgPOS, SimpleEmployee employee);
}
