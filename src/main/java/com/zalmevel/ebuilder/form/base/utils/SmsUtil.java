/*
 * Sends a six-digit verification code by SMS for a "read" or "write" distribution request. It
 * keeps three cache entries in the EBUILDER_FORM region: the code for 30 minutes, a 60-second lock
 * per type and phone number, and a daily send count per number. The lock and count checks run
 * before the RPC send, and all three entries are written only when the send reports success, so a
 * failed send leaves no lock and no count.
 */
package com.zalmevel.ebuilder.form.base.utils;

import com.zalmevel.common.cache.base.BaseCache;
import com.zalmevel.ebuilder.form.common.entity.common.StatusMsg;
import com.zalmevel.ebuilder.form.common.exception.AppException;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.rpc.EbuilderFormSmsRPCService;

import java.security.SecureRandom;
import java.util.Map;
import java.util.Random;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 短信工具类
 */
@Component
public class SmsUtil {

    /**
     * 短信接口
     */
    @Autowired
    private EbuilderFormSmsRPCService ebuilderFormSmsRPCService;

    @Autowired
    private BaseCache baseCache;

    /**
     * 同一个手机号码当日累计发送验证码的数量
     */
    public static final int countForOenTel = 100;

    /**
     * 过期时长为1天
     */
    public static final int timeStep = 24 * 60 * 60;

    public StatusMsg sendForDistribute(Map<String, Object> params, String tenantKey) {
        String tel = Util.null2String(params.get("tel"));
        String type = Util.null2String(params.get("type"));
        StatusMsg sm;

        //校验查询类型
        if (!"read".equals(type) && !"write".equals(type)) {
            throw new AppException("type参数无效!");
        }

        //根据查询类型存放验证码
        String skey = "distribute_" + type + "_" + tel;
        //增加验证码发送限制，60秒内不能重复发送同一个手机号的验证
        String stime = "distribute_status_" + type + "_" + tel;
        //增加同一个手机号码当日发送验证码的数量限制
        //key为发信的目标，value为当日同一个手机号发信的累计数量
        String countKey = "distribute_count_" + tel;
        // The lock key includes the type, so a read code and a write code can go to the same
        // number within 60 seconds. The count key has no type, so both types share one daily
        // count.
        if (baseCache.containsKey("EBUILDER_FORM", stime)) {
            throw new AppException("同一个手机号发送短信需间隔60秒！");
        }

        //判断同一个手机号是否发送短信过多
        if (baseCache.containsKey("EBUILDER_FORM", countKey)) {
            //取累计数量
            Integer count = Util.getIntValue(Util.null2String((Object) baseCache.get("EBUILDER_FORM", countKey)));
            //如果数量大于限制则抛出异常
            if (count > countForOenTel) {
                // Refusal starts once the stored count exceeds 100. With 100 earlier sends a 101st
                // is still allowed; the count then becomes 101 and the next request is refused.
                throw new AppException("当日验证码接收已超过限制，请明日再来！");
            }
        }

        String code = getCode(6);
        // args[0] carries the code; the other three slots stay null.
        String[] args = new String[4];
        args[0] = code;
        // 短信模板类型
        String typeCode = "1";

        sm = ebuilderFormSmsRPCService.send(args, tel, typeCode, null, tenantKey);
        if (sm.getStatus()) {
            baseCache.add("EBUILDER_FORM", skey, code, 30 * 60);
            //增加验证码发送时间限制  60秒内不能重复发送同一个手机号的验证码
            baseCache.add("EBUILDER_FORM", stime, code, 60);
            //累计同一个手机号发送短信的数量
            if (baseCache.containsKey("EBUILDER_FORM", countKey)) {
                Integer count = Util.getIntValue(Util.null2String((Object) baseCache.get("EBUILDER_FORM", countKey)));
                // Each increment writes the count back with timeStep (86400 seconds) as its
                // expiry.
                baseCache.set("EBUILDER_FORM", countKey, ++count, timeStep);
            } else {
                baseCache.add("EBUILDER_FORM", countKey, 1, timeStep);
            }
        }
        return sm;
    }

    /**
     * 随机数
     *
     * @param count
     * @return
     */
    public static String getCode(int count) {
        // Builds count decimal digits from SecureRandom as a string, so leading zeros are kept; a
        // count of 0 gives an empty string.
        String code = "";
        Random random = new SecureRandom();
        for (int i = 0; i < count; i++) {
            code += random.nextInt(10);
        }
        return code;
    }
}
