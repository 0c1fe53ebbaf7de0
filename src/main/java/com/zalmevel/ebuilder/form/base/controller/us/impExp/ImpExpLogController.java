/*
 * Serves import and export log data through three routes: a paged log query delegated to
 * ImpExpLogService, a detail lookup that builds its own MyBatis-Plus query and runs it through
 * ImpExpLogBaseService, and a file metadata lookup through FileClientRPCService. The only state is
 * the three injected services, and the current employee, tenant key or employee id is read on each
 * call.
 */
package com.zalmevel.ebuilder.form.base.controller.us.impExp;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.zalmevel.common.authority.annotation.WeaPermission;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.ebuilder.form.base.entity.impExp.BaseBatchLogDto;
import com.zalmevel.ebuilder.form.base.entity.impExp.ImpExpLogRequest;
import com.zalmevel.ebuilder.form.base.service.impExp.ImpExpLogService;
import com.zalmevel.ebuilder.form.client.utils.UserUtils;
import com.zalmevel.ebuilder.form.core.dao.batch.po.ImpExpLogPO;
import com.zalmevel.ebuilder.form.core.service.batch.ImpExpLogBaseService;
import com.zalmevel.ebuilder.form.entity.base.PageResponse;
import com.zalmevel.ebuilder.form.rpc.FileClientRPCService;
import com.zalmevel.eteams.file.client.file.FileObj;
import com.zalmevel.teams.security.context.UserContext;

import java.util.List;

import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@WeaPermission(publicPermission = true)
@RestController
@RequestMapping({"/api/**/form/impExpLog"})
public class ImpExpLogController {

    @Autowired
    private ImpExpLogService impExpLogService;
    
    @Autowired
    private FileClientRPCService fileClientRPCService;
    
    @Autowired
    private ImpExpLogBaseService impExpLogBaseService;

    @RequestMapping("/queryPageLog")
    public WeaResult<PageResponse<BaseBatchLogDto>> queryPageLog(@RequestBody @Valid ImpExpLogRequest impExpLogRequest) {
        return WeaResult.success(impExpLogService.queryPageLog(impExpLogRequest, UserUtils.getCurrentEmp()));
    }

    @RequestMapping("/getDetail")
    public WeaResult<List<ImpExpLogPO>> getDetail(@RequestParam Long id){
        // The wrapper starts from the current tenant key, and the id filter and column selection
        // below are added to it.
        QueryWrapper<ImpExpLogPO> qw = impExpLogBaseService.initQueryWrapper(UserUtils.getCurrentTenantKey());
        // Only these nine columns are selected, so the other fields of the returned objects,
        // including id, stay unset, and the filter on id yields an empty list when no row matches.
        qw.lambda().select(
            ImpExpLogPO::getObjId,
            ImpExpLogPO::getListId,
            ImpExpLogPO::getOperationType,
            ImpExpLogPO::getFileId,
            ImpExpLogPO::getFileName,
            ImpExpLogPO::getDoneTime,
            ImpExpLogPO::getBizId,
            ImpExpLogPO::getRequestParam,
            ImpExpLogPO::getErrorMsg
        ).eq(ImpExpLogPO::getId, id);
        return WeaResult.success(impExpLogBaseService.list(qw));
    }
    
    @GetMapping("/getFileObjById/{fileId}")
    public WeaResult<FileObj> getFileObjById(@PathVariable Long fileId) {
        return WeaResult.success(fileClientRPCService.getFileObjById(fileId, UserContext.getCurrentEmployeeId()));
    }

}
