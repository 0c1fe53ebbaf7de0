/*
 * Routes form message operations to a remote EbuilderMessageForFormService: sending reminders,
 * listing agents, creating send rules and adding system message groups. Only sendMessageBySet
 * first looks up, through objDao, the app owning the form and fetches the remote service for that
 * app id. The other three methods use the no-argument lookup. The overrides give the base class
 * the group "ebuildertask" and the interface type.
 */
package com.zalmevel.ebuilder.form.rpc;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.common.entity.message.bean.TriggerBean;
import com.zalmevel.ebuilder.form.common.service.EbuilderMessageForFormService;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.rpc.base.EbAbstractRPCService;
import com.zalmevel.teams.security.user.User;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class EbuilderMessageForFormRPCService extends EbAbstractRPCService {
    /**
     * Used only by sendMessageBySet to map a form id to its app id.
     */
    @Autowired
    private ObjDao objDao;

    /**
     * 发送消息提醒
     *
     * @param user
     * @param bean
     * @return
     * @throws Exception
     */
    public WeaResult<Map<String, Object>> sendMessageBySet(User user, TriggerBean bean) throws Exception {
        // The form id in the bean goes through Util.getLongValue, and the lookup is scoped by the
        // user's tenant key.
        Long appId = objDao.getappIdById(user.getTenantKey(), Util.getLongValue(bean.getFormId()));
        // The app id selects which remote service instance handles this form's message.
        EbuilderMessageForFormService ebuilderMessageForFormService = (EbuilderMessageForFormService) getRealRpcService(appId);
        // The user and bean are passed on unchanged, and any exception from the remote call
        // propagates.
        return ebuilderMessageForFormService.sendMessageBySet(user, bean);
    }

    /**
     * 获取应用的agent列表
     *
     * @param tenant_key
     * @param agent_type
     * @return
     * @throws Exception
     */
    public WeaResult<Map<String, Object>> getAgentList(String tenant_key, String agent_type) throws Exception {
        // No app id is available here, so the no-argument lookup is used.
        EbuilderMessageForFormService ebuilderMessageForFormService = (EbuilderMessageForFormService) getRealRpcService();
        return ebuilderMessageForFormService.getAgentList(tenant_key, agent_type);
    }

    /**
     * 创建发送消息规则
     *
     * @param businessId
     * @param config
     * @return
     */
    public WeaResult<Long> createRule(String businessId, String config) {
        EbuilderMessageForFormService ebuilderMessageForFormService = (EbuilderMessageForFormService) getRealRpcService();
        // config is a String forwarded unparsed.
        return ebuilderMessageForFormService.createRule(businessId, config);
    }

    /**
     * 增加系统消息分组
     *
     * @param params
     * @return
     */
    public WeaResult<Long> addSysMsgGroup(Map<String, Object> params) {
        EbuilderMessageForFormService ebuilderMessageForFormService = (EbuilderMessageForFormService) getRealRpcService();
        // The params map is forwarded as is; its keys are defined by the remote service.
        return ebuilderMessageForFormService.addSysMsgGroup(params);
    }

    @Override
    protected String getDefaultGroup() {
        //微服务默认分组
        return "ebuildertask";
    }

    @Override
    protected <T> Class<T> getClazz() {
        //远程服务接口类型
        return (Class<T>) EbuilderMessageForFormService.class;
    }
}
