/*
 * Records how form data is shared externally: share type, target ids, due time, password, WeChat
 * card title, text and icon, and the share URL.
 */
package com.zalmevel.ebuilder.form.common.entity.externalShare;

import lombok.Data;
import com.zalmevel.ebuilder.form.common.base.entity.EBBaseEntity;
import java.sql.Timestamp;

@Data
public class EbExternalShare extends EBBaseEntity {
    /**
     * Holds a share type code, as listed in EbExternalShareType with codes 0 to 4.
     */
    private Integer shareType;

    private String externalIds;

    private Long dataId;

    private Integer enableExternalShareType;

    private Timestamp dueTime;

    private String privatePassword;

    private String wechatDescribe;

    private String wechatTitle;

    private String wechatIcon;

    private Long objId;

    private String shareUrl;

    private Boolean enableExternalShare;

    private Integer systemLevel;
}
