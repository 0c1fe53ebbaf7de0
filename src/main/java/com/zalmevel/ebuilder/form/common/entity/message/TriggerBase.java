package com.zalmevel.ebuilder.form.common.entity.message;

import lombok.Data;
import java.util.Date;
import java.util.List;

/**
 * A message trigger of a form (table ebdf_trigger_base): its name, text, app and form, and the
 * record fields. Its id is kept as text, as the message sets and rules refer to it.
 */
@Data
public class TriggerBase {
    /**
     * Not an EBBaseEntity. It declares its own tenantKey, creator and times.
     */
    private String id;

    private String tenantKey;

    private Long creator;

    private Date createTime;

    private Date updateTime;

    private Integer deleteType;

    private Long triggernameLabelId;

    private String title;

    private String triggerText;

    private String appid;

    private String triggername;

    private Integer tpaSelect;

    /**
     * isUsed, isdelete and isEteamsMsg are text, while deleteType is an Integer.
     */
    private String isUsed;

    private String agentid;

    private String cpCorpId;

    private Integer tpaConfig;

    private String isdelete;

    private String formid;

    private String triggertype;

    private String isEteamsMsg;

    private String createDate;

    private String linkUrl;

    private String mobilelinkurl;

    /**
     * hasPanel, formName and rules have the same names and types as in TriggerBaseBean.
     */
    private Boolean hasPanel;

    private String formName;

    private List<TriggerRule> rules;
}
