/*
 * Resolves a user's avatar download URL through an HrmCommonUtil bean fetched from the Spring
 * context. It returns an empty string whenever a step yields nothing.
 */
package com.zalmevel.ebuilder.common.util;

import com.zalmevel.common.hrm.util.HrmCommonUtil;
import com.zalmevel.ebuilder.common.spring.EbuilderSpringUtils;
import com.zalmevel.teams.domain.user.Avatar;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class AvatarUtil {
    private static final Logger log = LoggerFactory.getLogger(AvatarUtil.class);

    /**
     * 获取用户头像链接
     * @param userId
     * @param tenantKey
     * @return
     */
    public static String getAvatarDownloadUrl(Long userId, String tenantKey) {
        // The tenant key is not used, so the result depends on the user id alone.
        return getAvatarDownloadUrl(userId);
    }

    /**
     * 获取用户头像链接
     * @param userId
     * @return
     */
    public static String getAvatarDownloadUrl(Long userId) {
        String avatarDownloadUrl = "";
        try {
            // The bean is looked up on every call. A null bean, a null employee or a null avatar
            // each returns the empty default early.
            HrmCommonUtil hrmCommonUtil = EbuilderSpringUtils.getBean(HrmCommonUtil.class);
            if (hrmCommonUtil == null) {
                return avatarDownloadUrl;
            }

            SimpleEmployee simpleEmployee = hrmCommonUtil.getSimpleEmployee(userId);
            if (simpleEmployee == null) {
                return avatarDownloadUrl;
            }

            Avatar avatar = simpleEmployee.getAvatar();
            if (avatar == null) {
                return avatarDownloadUrl;
            }

            avatarDownloadUrl = avatar.getDownloadUrl();
        } catch (Exception e) {
            // Any exception is logged with the user id, and the empty default is returned instead
            // of propagating.
            log.error("用户 ==> {} 没有获取到头像地址", userId, e);
        }
        return avatarDownloadUrl;
    }


}
