/*
 * Bridges free-form operations to a FreeFormService built per application through
 * PublishKitRuntimeUtil. Each working method takes appId first and converts it with
 * Util.null2String. It then asks buildRpcService for a FreeFormService under a fixed service name
 * and forwards the remaining arguments. The older overloads without appId are deprecated and throw
 * NotImplementedException, so callers must supply the app id.
 */
package com.zalmevel.ebuilder.form.rpc;

import com.zalmevel.common.form.FreeFormService;
import com.zalmevel.common.form.data.FormData;
import com.zalmevel.common.form.layout.FormLayoutMultiple;
import com.zalmevel.common.form.metadata.Form;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.publishkit.api.util.PublishKitRuntimeUtil;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang.NotImplementedException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class FreeFormRPCService {
    @Autowired
    private PublishKitRuntimeUtil publishKitRuntimeUtil;
    /**
     * 保存字段数据
     * @param formData FormData
     * @param legendPropertyValueIds List<Long>
     * @param tableKey String
     * @param dataId Long
     * @param currentEmployee SimpleEmployee
     * @return
     */
    @Deprecated
    public FormData saveFieldData(FormData formData, List<Long> legendPropertyValueIds, String tableKey,
                                  Long dataId, SimpleEmployee currentEmployee){
        // Throws on every call; use the overload whose first parameter is appId.
        throw new NotImplementedException();
    }
    public FormData saveFieldData(Long appId, FormData formData, List<Long> legendPropertyValueIds, String tableKey,
                                  Long dataId, SimpleEmployee currentEmployee){
        // Uses the service name ebuilderform, while the two layout methods below use
        // ebuilderworkflow. Changing either name changes which service buildRpcService targets.
        FreeFormService freeFormService = publishKitRuntimeUtil.buildRpcService(FreeFormService.class, "ebuilderform", Util.null2String(appId));
        return freeFormService.saveFieldData(formData,
                legendPropertyValueIds,
                tableKey,
                dataId,
                currentEmployee);
    }

    /**
     * 创建FormLayoutMultiple
     * @param copyFormLayoutMultiple
     * @param mainForm
     * @param customParam
     * @param user
     * @return
     */
    @Deprecated
    public FormLayoutMultiple createFormLayoutMultipleAndInitFormLayout(FormLayoutMultiple copyFormLayoutMultiple,
                                                                        Form mainForm, Map<String,Object> customParam, SimpleEmployee user){
        // Always throws NotImplementedException; callers need the appId overload below.
        throw new NotImplementedException();
    }

    public FormLayoutMultiple createFormLayoutMultipleAndInitFormLayout(Long appId, FormLayoutMultiple copyFormLayoutMultiple,
                                                                        Form mainForm, Map<String,Object> customParam, SimpleEmployee user){
        // appId only selects the service instance and is not passed on to the remote method.
        FreeFormService freeFormService = publishKitRuntimeUtil.buildRpcService(FreeFormService.class, "ebuilderworkflow", Util.null2String(appId));
        return freeFormService.createFormLayoutMultipleAndInitFormLayout(copyFormLayoutMultiple,mainForm,customParam,user);
    }

    /**
     * 复制formlayoutMultiple
     * @param copyFormLayoutMultipleId
     * @param wfPublishSetting
     * @param customParam
     * @param user
     * @return
     */
    @Deprecated
    public FormLayoutMultiple copyFormLayoutMultipleById(Long copyFormLayoutMultipleId, FormLayoutMultiple wfPublishSetting,
                                                         Map<String, Object> customParam, SimpleEmployee user){
        // Always throws NotImplementedException; the overload below that takes appId does the
        // work.
        throw new NotImplementedException();
    }
    public FormLayoutMultiple copyFormLayoutMultipleById(Long appId, Long copyFormLayoutMultipleId, FormLayoutMultiple wfPublishSetting,
                                                            Map<String, Object> customParam, SimpleEmployee user){
        // Same ebuilderworkflow lookup as createFormLayoutMultipleAndInitFormLayout. Here too
        // appId only picks the service and is not forwarded.
        FreeFormService freeFormService = publishKitRuntimeUtil.buildRpcService(FreeFormService.class, "ebuilderworkflow", Util.null2String(appId));
        return freeFormService.copyFormLayoutMultipleById(copyFormLayoutMultipleId,wfPublishSetting,customParam,user);
    }
}
