package com.zalmevel.ebuilder.form.rpc;

import com.zalmevel.ebuilder.form.common.entity.common.StatusMsg;
import com.zalmevel.ebuilder.form.common.service.EbuilderFormSmsService;
import com.zalmevel.ebuilder.form.rpc.base.EbAbstractRPCService;

import org.springframework.stereotype.Service;

/**
 * ebuilder-task rpc调用服务类--短信
 *
 */
@Service
public class EbuilderFormSmsRPCService extends EbAbstractRPCService {
    /**
     * 执行发送短信
     *
     * @param args
     * @param tel 手机号
     * @param typeCode 类型编码
     * @param businessId 业务id
     * @param tenantKey 租户key
     * @return 发送结果
     */
    public StatusMsg send(String[] args, String tel, String typeCode, String businessId, String tenantKey) {
        EbuilderFormSmsService ebuilderFormSmsService = (EbuilderFormSmsService) getRealRpcService();
        return ebuilderFormSmsService.send(args, tel, typeCode, businessId, tenantKey);
    }

    /**
     * Like the email service, SMS calls always go to the "ebuildertask" group. There is no
     * per-application routing here.
     */
    @Override
    protected String getDefaultGroup() {
        //微服务默认分组
        return "ebuildertask";
    }

    @Override
    protected <T> Class<T> getClazz() {
        //远程服务接口类型
        return (Class<T>) EbuilderFormSmsService.class;
    }
}
