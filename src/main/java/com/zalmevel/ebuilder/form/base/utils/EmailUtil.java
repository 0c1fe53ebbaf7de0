/*
 * Sends a six-digit email verification code for distribution and rate-limits sends through
 * BaseCache entries in the "EBUILDER_FORM" region. A successful send caches the code for later
 * checking, a 60-second lock per address and type, and a per-address counter. A failed send writes
 * none of these entries.
 */
package com.zalmevel.ebuilder.form.base.utils;

import com.zalmevel.common.cache.base.BaseCache;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.ebuilder.form.common.entity.common.StatusMsg;
import com.zalmevel.ebuilder.form.common.exception.AppException;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.rpc.EbuilderFormEmailRPCService;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 验证码类
 *
 */
@Component
public class EmailUtil {

    /**
     * The RPC service that delivers the mail; the status it returns decides whether any cache
     * entry is written.
     */
    @Autowired
    private EbuilderFormEmailRPCService ebuilderFormEmailRPCService;
    @Autowired
    private BaseCache baseCache;

    /**
     * 根据传入的邮箱地址发送邮件验证码
     * @param params
     * @param tenantKey 租户id
     * @return
     */
    public StatusMsg sendForDistribute(Map<String, Object> params, String tenantKey) {
        String mailAccount = Util.null2String(params.get("mailAccount"));
        String type = Util.null2String(params.get("type"));
        // Only "read" and "write" are accepted. The type is part of both the code key and the lock
        // key, so codes of the two kinds are stored and throttled separately.
        if (!("read".equals(type) || "write".equals(type))) {
            throw new AppException("type参数无效!");
        }
        String emailPubAccount = Util.null2String(params.get("emailPubAccount"));
        String key = "distribute_" + type + "_" + mailAccount;
        String statusKey = "distribute_status_" + type + "_" + mailAccount;
        // The counter key leaves out the type, so read and write sends to one address share a
        // single limit.
        String countKey = "distribute_count_" + mailAccount;
        if (baseCache.containsKey("EBUILDER_FORM", statusKey)) {
            throw new AppException("同一个邮箱发送邮件需间隔60秒！");
        }
        if (baseCache.containsKey("EBUILDER_FORM", countKey)) {
            Integer count = (Integer) Util.getIntValue(Util.null2String(baseCache.get("EBUILDER_FORM", countKey)));
            // The check runs before the increment, so a count of 100 still passes and becomes 101.
            // With the counter starting at 1, at most 101 sends succeed while the counter entry
            // lives.
            if(count>100){
                throw new AppException("当日验证码接收已超过限制，请明日再来！");
            }
        }
        // 获取验证码，默认6位
        String code = SmsUtil.getCode(6);
        // 拼接邮件内容
        String subject = SystemEnv.getHtmlLabelName(122599L, "外部分发");
        String contentHtml =  SystemEnv.getHtmlLabelName(190368L,"您好") + "，<br/>" +
                              SystemEnv.getHtmlLabelName(190369L,"您正在进行邮箱验证") + "，" +
                              SystemEnv.getHtmlLabelName(190370L,"本次请求的验证码为") + "："  + code + "，" +
                              30 + SystemEnv.getHtmlLabelName(190371L,"分钟内有效") + "。" +
                              SystemEnv.getHtmlLabelName(190372L,"如非本人操作") + "，" +
                              SystemEnv.getHtmlLabelName(190373L,"请忽略本邮件") + "。";
        // 发送邮件
        Long senderMailAccountId = Util.getLongValue(emailPubAccount);
        StatusMsg sm = ebuilderFormEmailRPCService.send(subject, contentHtml, mailAccount, senderMailAccountId,tenantKey);
        // Caching happens only after a successful send, so a failed delivery neither starts the
        // 60-second lock nor counts toward the limit.
        if (sm.getStatus()) {
            // 缓存邮件发送的验证码，30分钟有效
            baseCache.add("EBUILDER_FORM", key, code, 60*30);
            baseCache.add("EBUILDER_FORM", statusKey, code, 60);
            if (baseCache.containsKey("EBUILDER_FORM", countKey)) {
                Integer count = (Integer) Util.getIntValue(Util.null2String(baseCache.get("EBUILDER_FORM", countKey)));
                // An existing counter is read, incremented and rewritten with a 24-hour lifetime;
                // a missing one is created at 1 below.
                baseCache.set("EBUILDER_FORM", countKey, ++count, 60*60*24 );
            } else {
                baseCache.add("EBUILDER_FORM", countKey, 1, 60*60*24 );
            }
        }

        return sm;
    }


}
