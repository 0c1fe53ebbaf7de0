/*
 * Lists public mail accounts and sends form e-mails through a remote EbuilderFormEmailService.
 * Each call fetches the service with the inherited no-argument getRealRpcService and forwards its
 * arguments unchanged. The two overrides supply the base class with the group name "ebuildertask"
 * and the interface type to cast to.
 */
package com.zalmevel.ebuilder.form.rpc;

import com.zalmevel.ebuilder.form.common.entity.common.KeyValue;
import com.zalmevel.ebuilder.form.common.entity.common.StatusMsg;
import com.zalmevel.ebuilder.form.common.service.EbuilderFormEmailService;
import com.zalmevel.ebuilder.form.rpc.base.EbAbstractRPCService;

import java.util.List;

import org.springframework.stereotype.Service;

/**
 * ebuilder-task rpc调用服务类--邮件
 *
 */
@Service
public class EbuilderFormEmailRPCService extends EbAbstractRPCService {
    /**
     * 获取邮件的公共账号list
     * @return <code>List<KeyValue></code> 邮件的公共账号集合
     */
    public List<KeyValue> getMailPublicAccountList(Long resourceId, String tenantKey) {
        // Fetched on each call rather than held in a field; no app id is given, so there is no
        // per-app routing.
        EbuilderFormEmailService ebuilderFormEmailService = (EbuilderFormEmailService) getRealRpcService();
        return ebuilderFormEmailService.getMailPublicAccountList(resourceId, tenantKey);
    }

    /**
     *
     * @param subject 邮件标题
     * @param contentHtml html内容
     * @param receiveMailAccounts 接收邮件的账号
     * @param senderMailAccountId 发件邮箱账号id
     * @param tenantKey 租户key
     * @return
     */
    public StatusMsg send(String subject, String contentHtml, String receiveMailAccounts, Long senderMailAccountId, String tenantKey) {
        EbuilderFormEmailService ebuilderFormEmailService = (EbuilderFormEmailService) getRealRpcService();
        // receiveMailAccounts is one String handed over as is; its format is decided by the remote
        // side.
        return ebuilderFormEmailService.send(subject, contentHtml, receiveMailAccounts, senderMailAccountId, tenantKey);
    }

    @Override
    protected String getDefaultGroup() {
        //微服务默认分组
        return "ebuildertask";
    }

    /**
     * Unchecked cast; the service returned must match the interface the methods cast to.
     */
    @Override
    protected <T> Class<T> getClazz() {
        //远程服务接口类型
        return (Class<T>) EbuilderFormEmailService.class;
    }
}
