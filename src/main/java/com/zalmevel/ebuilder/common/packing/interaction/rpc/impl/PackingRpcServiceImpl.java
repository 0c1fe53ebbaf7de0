package com.zalmevel.ebuilder.common.packing.interaction.rpc.impl;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.common.ei.config.ExportConfig;
import com.zalmevel.ebuilder.common.packing.common.bean.EbuilderPackingStatus;
import com.zalmevel.ebuilder.common.packing.common.param.CheckMoveIdMappingParam;
import com.zalmevel.ebuilder.common.packing.common.param.MoveImdParam;
import com.zalmevel.ebuilder.common.packing.common.param.PackingParam;
import com.zalmevel.ebuilder.common.packing.dao.QueryDatasMapper;
import com.zalmevel.ebuilder.common.packing.dto.CheckMoveIdMappingResult;
import com.zalmevel.ebuilder.common.packing.dto.EbuilderPackingContext;
import com.zalmevel.ebuilder.common.packing.interaction.rpc.PackingRpcService;
import com.zalmevel.ebuilder.common.packing.service.PackingDynamicQueueService;
import com.zalmevel.teams.security.context.TenantContext;
import com.zalmevel.teams.security.context.UserContext;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

import javax.annotation.Resource;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

/**
 * The packing server in its plainest form: a packing request becomes a task (id) whose context goes, once for each
 * service of the export configs, to the packing queue (all of them served by this application), and the status each service reports for its part is kept in ebuilder_packing_status.
 * Id mappings of other environments are not kept here, so none is ever to be moved.
 */
@Service
public class PackingRpcServiceImpl implements PackingRpcService {

    private static final String IETYPE = "ebuilder";

    @Value("${spring.application.name}")
    private String applicationName;

    @Resource
    private PackingDynamicQueueService packingDynamicQueueService;

    @Resource
    private QueryDatasMapper queryDatasMapper;

    @Override
    public WeaResult<String> packing(PackingParam param) {
        // A null list counts as empty, so the check below and the context building need no null
        // test.
        List<String> exportIds = param.getExportIds() == null ? new ArrayList<>() : param.getExportIds();
        // Fails only when both are missing. When both are given, appId wins and exportIds are not
        // passed on.
        if (StringUtils.isBlank(param.getAppId()) && exportIds.isEmpty()) {
            return WeaResult.fail("appId or exportIds is required", true);
        }
        // The same id goes to every per-service part, so the statuses they report belong to one
        // task.
        long taskId = IdGenerator.generate();
        // each service that the export configs of the task's type name gets its own part of the task, as the packing
        // centre sends it (this program's own service when none is configured)
        List<String> services = queryDatasMapper.getExportConfigList(null, IETYPE).stream().map(ExportConfig::getServiceName)
                .filter(StringUtils::isNotBlank).distinct().collect(Collectors.toList());
        for (String service : services.isEmpty() ? Collections.singletonList(applicationName) : services) {
            // A fresh context for each service, so the parts do not share one context object.
            packingDynamicQueueService.sendPackingTask(context(taskId, service, param, exportIds));
        }
        // The task id is answered to the caller once all parts have been handed to the queue
        // service.
        return WeaResult.success(String.valueOf(taskId));
    }

    private EbuilderPackingContext context(long taskId, String service, PackingParam param, List<String> exportIds) {
        EbuilderPackingContext context = new EbuilderPackingContext();
        context.setPackingTaskId(taskId);
        // Tenant and user come from the context current when packing is called.
        context.setTenantKey(TenantContext.getCurrentTenantKey());
        context.setEmployeeId(UserContext.getCurrentUserId());
        context.setUserId(UserContext.getCurrentUserId());
        context.setServiceName(service);
        context.setIetype(IETYPE);
        context.setPublishkitGroupKey("0");
        context.setIeFuncSwitchMap(new HashMap<>());
        context.setConfig(param.getConfig());
        if (StringUtils.isNotBlank(param.getAppId())) {
            // For an app export the export id is the app id, and exportIds stay unset.
            context.setAppId(param.getAppId());
            context.setExportId(param.getAppId());
        } else {
            context.setExportIds(exportIds);
            // Never empty here: packing refuses a request whose appId is blank and whose list is
            // empty.
            context.setExportId(exportIds.get(0));
        }
        return context;
    }

    @Override
    public void savePackingStatus(EbuilderPackingStatus status) {
        queryDatasMapper.savePackingStatus(status);
    }

    @Override
    public WeaResult<CheckMoveIdMappingResult> checkMoveIdMapping(CheckMoveIdMappingParam param) {
        CheckMoveIdMappingResult result = new CheckMoveIdMappingResult();
        result.setNeedMoveIdMapping(false);
        return WeaResult.success(result);
    }

    @Override
    public WeaResult<Boolean> moveIdMapping(MoveImdParam param) {
        // Nothing is ever to be moved here (see checkMoveIdMapping), so this reports success.
        return WeaResult.success(true);
    }
}
