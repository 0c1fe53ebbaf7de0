/*
 * Connects form data to the to-do (wait) service. getTodoListEntity asks the remote service which
 * data ids are to-do entities for an employee, isSetTodo narrows that question to one id, and
 * handleTodoBtnHidden turns the answer into the visibility of the two to-do buttons. Remote calls
 * use the module key "ebuilder_" plus the app id, the same key getTodoEntityInfo puts into its
 * map. Failures are logged and read as "not a to-do".
 */
package com.zalmevel.ebuilder.form.sdk.utils.button;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.ebuilder.common.installer.utils.Util;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.enums.ModuleEnum;
import com.zalmevel.ebuilder.form.common.utils.ModuleUtil;
import com.zalmevel.ebuilder.form.rpc.WaitRestRPCService;
import com.zalmevel.my.api.wait.entity.BatchWaitEntityDTO;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class TodoEntityUtil {

    private final static Logger log = LoggerFactory.getLogger(TodoEntityUtil.class);

    @Autowired
    private WaitRestRPCService waitRest;

    /**
     * 根据数据id获取待办实体
     *
     * @param dataIds
     * @return
     */
    public List<Long> getTodoListEntity(List<Long> dataIds, Long appId, SimpleEmployee user) {
        // Returns an empty list, never null, when the wait module is off for the tenant, dataIds
        // is empty, the response or its data is empty, or any exception is thrown.
        List<Long> result = new ArrayList<>();
        try {
            boolean enableTodoModule = ModuleUtil.checkDisplayModuleLocal(ModuleEnum.wait, user.getTenantKey());
            if (enableTodoModule && CollectionUtils.isNotEmpty(dataIds)) {
                //判断是否是待办实体
                BatchWaitEntityDTO dto = new BatchWaitEntityDTO();
                dto.setEntityIds(dataIds);
                dto.setTenantKey(user.getTenantKey());
                dto.setEmployeeId(user.getId());
                // The module key ties the query to one app: appId 12 gives "ebuilder_12".
                dto.setModule("ebuilder_" + appId);
                WeaResult<List<Long>> waitEntity = waitRest.isWaitEntity(dto);
                if (Util.isNotEmpty(waitEntity) && Util.isNotEmpty(waitEntity.getData())) {
                    result.addAll(waitEntity.getData());
                }
            }
        } catch (Exception e) {
            log.error("getTodoListEntity Error:{}", e);
        }
        return result;
    }

    /**
     * Builds the entity reference for one record: dataId and the object id as strings, plus the
     * module key of the object's app.
     */
    public Map<String, Object> getTodoEntityInfo(Long dataId, Obj obj, SimpleEmployee user) {
        Map<String, Object> result = new HashMap<>();
        result.put("entityId", Util.null2String(dataId));
        result.put("module", "ebuilder_" + obj.getAppId());
        result.put("formId", Util.null2String(obj.getId()));
        return result;
    }

    /**
     * 是否需要设置待办
     *
     * @param id
     * @param obj
     * @param user
     * @return
     */
    public boolean isSetTodo(Long id, Obj obj, SimpleEmployee user) {
        //是否需要设置待办
        boolean setTodo = false;
        try {
            List<Long> ids = new ArrayList<>();
            ids.add(id);
            // getTodoListEntity already catches its own errors; this try also covers a null obj,
            // which then yields false.
            List<Long> todoListEntity = getTodoListEntity(ids, obj.getAppId(), user);
            if (todoListEntity.contains(id)) {
                setTodo = true;
            }
        } catch (Exception e) {
            log.error("isSetTodo Error:{}", e);
        }
        return setTodo;
    }

    public boolean handleTodoBtnHidden(String buttonKey, boolean watiModule, boolean setTodo, boolean hidden) {
        if (buttonKey.equals("todoBtn")
                || buttonKey.equals("todoListBtn")) {
            if (watiModule) {
                hidden = (buttonKey.equals("todoBtn") && !setTodo) ||
                        (buttonKey.equals("todoListBtn") && setTodo);
            } else {
                hidden = true;
            }
        }
        return hidden;
    }

   

}
