/*
 * Lists the ways rollback records reach the database and parses a configured name into one,
 * falling back to RPC_CACHE_MQ_CACHE.
 */
package com.zalmevel.ebuilder.common.installer.common.enmus;

import org.apache.commons.lang3.StringUtils;

/**
 * 回滚数据库传输方式的枚举
 * */
public enum RollBackStoreDbTransferEnum {

    RPC, // 远程调用
    RPC_WITH_TRY, // 远程调用，失败进行重试
    MQ, // mq订阅
    RPC_MQ, // rpc远程调用失败后使用MQ订阅
    RPC_CACHE_MQ_CACHE; // rpc远程调用失败后，将待执行的实体类保存到缓存，使用MQ订阅

    public static RollBackStoreDbTransferEnum getTransferEnum(String transfer) {
        // Null or whitespace input takes the default at once; an unmatched name gets it too, while
        // "rpc_mq" matches RPC_MQ.
        if (StringUtils.isBlank(transfer)) {
            return RPC_CACHE_MQ_CACHE;
        }
        for(RollBackStoreDbTransferEnum transferEnum : values()) {
            if (transferEnum.name().equalsIgnoreCase(transfer)) {
                return transferEnum;
            }
        }
        // 默认为RPC_CACHE_MQ_CACHE
        return RPC_CACHE_MQ_CACHE;
    }
}
