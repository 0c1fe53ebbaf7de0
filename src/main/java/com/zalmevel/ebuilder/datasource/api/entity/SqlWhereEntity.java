/*
 * Holds an encrypted SQL where condition with its key, and decrypts a key and content pair through
 * the injected crypto service. The key is decrypted first and then used on the content. Any
 * failure is logged and rethrown unchecked.
 */
package com.zalmevel.ebuilder.datasource.api.entity;

import com.zalmevel.common.security.transfer.WeaverCrypto;
import com.zalmevel.common.security.util.SecurityKey;

import lombok.Data;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * sql where条件验证实体
 */
@Data
@Component
public class SqlWhereEntity {

    private Logger logger = LoggerFactory.getLogger(SqlWhereEntity.class);

    @Autowired
    private WeaverCrypto weaverCrypto;

    /**
     * 解密
     */
    public String getContent(String encryptKey, String encryptContent) {
        try {
            // The content can only be decrypted with a SecurityKey, so the encrypted key string is
            // turned into one first.
            SecurityKey key = weaverCrypto.decryptKey(encryptKey);
            return weaverCrypto.decrypt(encryptContent, key);
        } catch (Exception e) {
            logger.error("err", e);
            // The original exception appears only in the log; callers receive just this message,
            // with no cause attached.
            throw new RuntimeException("DataSourceLogError--sql where condition check decryption error");
        }
    }

    /**
     * 密钥
     */
    private String key;

    /**
     * 加密后的where条件
     */
    private String encrypted;
}
