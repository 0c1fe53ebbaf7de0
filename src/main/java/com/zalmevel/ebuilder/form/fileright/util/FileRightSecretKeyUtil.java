/*
 * Issues and verifies HMAC-signed JWTs that carry a file permission bit mask in the claim p.
 * generateToken encodes a FileRight and signs it with a key from buildSecretkey. validateToken
 * rebuilds the same key from the user id and refKey, verifies the signature and expiry, and
 * decodes the mask into a map of file operations. The shared secret is either a configured fixed
 * token or a random UUID kept in the cache, created under a distributed lock, so tokens verify
 * wherever they are checked.
 */
package com.zalmevel.ebuilder.form.fileright.util;

import cn.hutool.core.lang.UUID;

import com.auth0.jwt.JWT;
import com.auth0.jwt.JWTCreator;
import com.auth0.jwt.algorithms.Algorithm;
import com.auth0.jwt.exceptions.TokenExpiredException;
import com.auth0.jwt.interfaces.DecodedJWT;
import com.zalmevel.common.distribution.lock.DistributionLockInterface;
import com.zalmevel.ebuilder.form.base.config.refresh.EbuilderFileRightConfig;
import com.zalmevel.ebuilder.form.base.entity.permission.FileRight;
import com.zalmevel.ebuilder.form.base.contants.CacheKeyPrefixEnum;
import com.zalmevel.ebuilder.form.base.utils.EbCache;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.eteams.file.client.constant.FileOpType;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 文件权限密钥工具类
 */
@Component
public class FileRightSecretKeyUtil {

    private static final Logger log = LoggerFactory.getLogger(FileRightSecretKeyUtil.class);

    /**
     * 文件权限秘钥锁
     */
    private static final String SECRET_KEY_LOCK = "weaver:EBUILDER_FORM::FILE_RIGHT_LOCK";

    @Autowired
    private DistributionLockInterface distributionLock;
    @Autowired
    private EbCache ebCache;
    @Autowired
    private EbuilderFileRightConfig ebuilderFileRightConfig;

    /**
     * 生成秘钥
     *
     * @param refKey     文件相关联的业务主键
     * @param userId     人员id
     * @param fileRight  文件权限
     * @param creatorTtl token有效时长（小时），为空时取配置值
     */
    public String generateToken(String refKey, Long userId, FileRight fileRight, Integer creatorTtl) {
        // Expiry counts hours from now. A null ttl uses the configured secretKeyTTL and a positive
        // one is added as given. Zero or a negative value adds nothing, leaving the expiry at the
        // current time. Any failure is logged and an empty string is returned.
        try {
            //token有效期设置 以当前系统时间为起点
            Date expireTime = null;
            Date now = new Date();
            //根据当前时间生成过期时间
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(now);
            if (Util.isEmpty(creatorTtl)) {
                calendar.add(Calendar.HOUR, (ebuilderFileRightConfig.getSecretKeyTTL()));
            } else if (creatorTtl > 0) {
                calendar.add(Calendar.HOUR, (creatorTtl));
            }
            expireTime = calendar.getTime();
            //设置头信息
            JWTCreator.Builder builder = JWT.create();
            //如果有过期时间，就设置过期时间
            if (Util.isNotEmpty(expireTime)) {
                builder.withExpiresAt(expireTime);
            }
            // Example: read plus download gives p = 3, signed with the key for this user and
            // refKey.
            return builder.withClaim("p", ecodePermission(fileRight)).sign(Algorithm.HMAC256(buildSecretkey(userId, refKey)));
        } catch (Exception e) {
            log.error("generateToken error:", e);
        }
        return "";
    }


    /**
     * 文件token交验
     *
     * @param token
     * @param refKey
     * @param userId
     */
    public Map<FileOpType, Boolean> validateToken(String token, String refKey, Long userId) {
        // Verification fails for a wrong key, an altered token or a past expiry; every failure,
        // expiry included, is logged and yields an empty map rather than null.
        try {
            String secretkey = buildSecretkey(userId, refKey);
            //完成解析 算法要与签发的算法一致
            DecodedJWT jwt = JWT.require(Algorithm.HMAC256(secretkey)).build().verify(token);
            //返回解码后的文件权限
            return decodePermission(jwt.getClaim("p").asInt());
        } catch (TokenExpiredException expiredException) {
            log.error("e-Builder Permission timeout，refresh page and try again", expiredException);
        } catch (Exception e) {
            log.error("e-Builder permission Error:\n", e);
        }
        return new HashMap<>();
    }

    /**
     * 文件权限编码
     *
     * @param fileRight
     * @return
     */
    private static Integer ecodePermission(FileRight fileRight) {
        // Bits are read 1, download 2, edit 4 and delete 8, so read plus edit gives 5.
        int permission = 0;
        permission = fileRight.isFileRead() ? permission | 1 : permission;
        permission = fileRight.isFileDownload() ? permission | 2 : permission;
        permission = fileRight.isFileEdit() ? permission | 4 : permission;
        permission = fileRight.isFileDelete() ? permission | 8 : permission;
        return permission;
    }

    /**
     * 文件权限解码
     *
     * @param permission
     * @return
     */
    private static Map<FileOpType, Boolean> decodePermission(int permission) {
        // Inverse of ecodePermission, with the read bit mapped to preview: 5 gives preview and
        // edit true, download and delete false. All four keys are always present.
        Map<FileOpType, Boolean> result = new HashMap<>();
        result.put(FileOpType.preview, (permission & 1) != 0);
        result.put(FileOpType.download, (permission & 2) != 0);
        result.put(FileOpType.edit, (permission & 4) != 0);
        result.put(FileOpType.delete, (permission & 8) != 0);
        return result;
    }

    private String buildSecretkey(Long userId, String refKey) {
        // Any fixed token other than the literal "empty" bypasses the cache and the lock entirely.
        String fixToken = ebuilderFileRightConfig.getFixToken();
        if(!"empty".equals(fixToken)){
            return fixToken + userId + "::" + refKey;
        }
        String key = null;
        try {
            //1. 生成秘钥再redis
            Object secretKey = ebCache.get(CacheKeyPrefixEnum.fileRight.getKey());
            //1.1 秘钥为空生成秘钥
            if (Util.isEmpty(secretKey)) {
                //抢锁
                boolean lock = distributionLock.tryLock(SECRET_KEY_LOCK, 1);
                // The lock winner stores a fresh UUID. Callers that miss the lock poll the cache
                // with no pause until a value appears, and give up after one second through
                // ifThrowException.
                if (lock) {
                    //秘钥使用uuid  redis 持久化
                    key = UUID.randomUUID().toString();
                    secretKey = key;
                    ebCache.set(CacheKeyPrefixEnum.fileRight.getKey(), key);
                } else {
                    long startTime = System.currentTimeMillis();
                    //其它线程等待秘钥存入缓存中,超时1秒，抛出重新复制异常
                    while (Util.isEmpty(secretKey)) {
                        ifThrowException(startTime);
                        secretKey = ebCache.get(CacheKeyPrefixEnum.fileRight.getKey());
                    }
                }
            }
            key = Util.null2String(secretKey);
        } catch (Exception e) {
            log.error("buildSecretkey error:", e);
            // Rethrowing as IllegalStateException lets generateToken and validateToken catch it
            // and fall back to an empty string or map.
            throw new IllegalStateException("buildSecretkey error", e);
        } finally {
            try {
                // The unlock is attempted after every lookup, even when the secret was already
                // cached; a failing unlock is only logged.
                distributionLock.unLock(SECRET_KEY_LOCK);
            } catch (Exception e) {
                log.error("file right release token error:", e);
            }
        }
        // Appending the user id and refKey gives each pair its own signing key: secret S, user 7
        // and refKey 42 give S7::42, so a token for another user or key fails to verify.
        return key + userId + "::" + refKey;
    }

    /**
     * 抛出异常
     */
    private void ifThrowException(long startTime) {
        // Throws once more than 1000 ms have passed since startTime; otherwise it returns and the
        // poll goes on.
        long currentTime = System.currentTimeMillis();
        //若超时超1秒
        if (currentTime - startTime > 1000) {
            throw new RuntimeException("创建表超时，请重新复制");
        }
    }

    @Deprecated
    public String generateToken(Long fileId, Long userId, boolean previewPermission, boolean downloadPermission) {
        return "";
    }

    @Deprecated
    public Map<FileOpType, Boolean> validateToken(String token, Long fileId, Long userId) {
        return null;
    }

}
