/*
 * View object for an external share configuration, carrying its object and data ids, share type,
 * URL, due time, external recipients, password, WeChat card fields and system level. The three
 * Long ids are written to JSON as strings, which keeps large values exact for JavaScript clients.
 */
package com.zalmevel.ebuilder.form.externalShare.dto;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.zalmevel.common.base.entity.base.BaseEntity;
import com.zalmevel.ebuilder.form.common.entity.externalShare.EbExternalShare;

import java.sql.Timestamp;
import java.util.List;
import java.util.Map;

import lombok.Data;
import org.springframework.beans.BeanUtils;

@Data
public class EbExternalShareVO extends BaseEntity {
    @JsonSerialize(using = ToStringSerializer.class)
    private Long id;
    @JsonSerialize(using = ToStringSerializer.class)
    private Long objId;
    @JsonSerialize(using = ToStringSerializer.class)
    private Long dataId;
    private Boolean enableExternalShare;
    private Integer shareType;
    private String shareUrl;
    private Timestamp dueTime;
    private List<String> externalIds;
    private List<Map<String, String>> externals;
    private String privatePassword;
    private Object wechatTitle;
    private Object wechatDescribe;
    private String wechatIcon;
    private Integer systemLevel;

    /**
     * Copies every property whose name and type match from the entity; fields without a matching
     * counterpart stay null.
     */
    public static EbExternalShareVO getVO (EbExternalShare externalShare) {
        EbExternalShareVO vo = new EbExternalShareVO();
        BeanUtils.copyProperties(externalShare, vo);
        return vo;
    }
}
