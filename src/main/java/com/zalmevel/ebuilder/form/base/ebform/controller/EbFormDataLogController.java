/*
 * Serves the paged change log of one form record for its card page. It first normalises dataId,
 * which may arrive as a form-data row id. It derives objId when it is absent and resolves the log
 * table for that object. It then pages that table through the sharding service, converts each
 * entity to a map and runs the list through the log translation step. The reply holds the rows and
 * the total.
 */
package com.zalmevel.ebuilder.form.base.ebform.controller;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.component.table.page.Page;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.common.util.Util;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.ebform.blc.data.datalog.EbFormDataLogComponent;
import com.zalmevel.ebuilder.form.base.utils.EbuilderLogUtil;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.PhysicalTableUtil;
import com.zalmevel.ebuilder.form.core.ebform.dao.datalog.entity.FormDataLogsEntity;
import com.zalmevel.ebuilder.form.core.ebform.service.datalog.DatalogShardingDtService;
import com.zalmevel.ebuilder.form.data.dao.data.DataDao;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.context.UserContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RequestMapping({"/api/ebuilder/form/datalog","/api/ebuilder{appId}/form/datalog"})
@RestController
public class EbFormDataLogController {

    @Autowired
    private DatalogShardingDtService datalogShardingDtService;
    @Autowired
    private EbFormDataLogComponent ebFormDataLogComponent;
    @Autowired
    private EbuilderLogUtil ebuilderLogUtil;
    @Autowired
    private ObjDao objDao;
    @Autowired
    private PhysicalTableUtil physicalTableUtil;
    @Autowired
    private DataDao dataDao;

    /**
     * 获取卡片页面的相关日志
     * @param dataId formData的dataId
     */
    @GetMapping("/getCardLogs")
    public WeaResult getCardLogs(Long objId, Long dataId, Integer pageSize, Integer currentPage) {
        SimpleEmployee user = UserContext.getCurrentUser();
        // 流程中的dataId，走的是formData表的id ， 这里防止传过来的是formData 的id
        String id = dataDao.getDataIdByFormDataId(user.getTenantKey(), dataId);
        // A positive lookup result replaces dataId; a null or non-positive result leaves dataId as
        // sent, so a record id passed directly still works.
        if (id != null && Util.getLongValue(id) > 0) {
            dataId = Util.getLongValue(id);
        }
       // objId is derived from the possibly replaced dataId only when the caller omitted it; a
       // supplied objId is used as is.
       if (Util.isEmpty(objId)&&Util.isNotEmpty(dataId)){
            objId =objDao.getObjIdByDataId( user.getTenantKey(),dataId);
        }
        // Logs are stored in a table chosen per object, so objId has to be resolved before this
        // call.
        String logTableName = ebFormDataLogComponent.getDatalogTableName(objId, user);
        FormDataLogsEntity paramEntity = new FormDataLogsEntity();
        // Only targetid is set on the filter entity, so the query selects rows by record alone
        // within the resolved table.
        paramEntity.setTargetid(dataId);
        Page page= new Page();
        page.setSize(pageSize);
        page.setCurrent(currentPage);
        // page.getTotal() is read after this call, so the reported total is whatever the service
        // leaves on page.
        List<FormDataLogsEntity> list = datalogShardingDtService.getDataLogsWithPage(page, logTableName, paramEntity, user);
        List<Map> mapList=new ArrayList<Map>();
        // A null or empty result gives an empty map list, which still goes through the translation
        // step.
        if (list!=null&&list.size()>0){
            for (FormDataLogsEntity entity:list) {
                mapList.add(JSONUtil.convertBeanToMap(entity));
            }
        }
        // Reassigned because the translation returns a new list that replaces the converted maps.
        mapList = ebuilderLogUtil.ebuilderOperateLogTransMethod(mapList);

        // The front end reads the rows under dataLogs and the overall count under total.
        Map<String,Object> result=new HashMap<>();
        result.put("dataLogs",mapList);
        result.put("total",page.getTotal());
        return WeaResult.success(result);
    }

}
