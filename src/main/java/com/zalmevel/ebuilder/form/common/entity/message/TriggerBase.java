package com.zalmevel.ebuilder.form.common.entity.message;

import lombok.Data;
import com.zalmevel.ebuilder.form.common.base.entity.EBBaseEntity;
import java.util.Date;
import java.util.List;

@Data
public class TriggerBase extends EBBaseEntity {
    private Long triggernameLabelId;

    private String title;

    private String triggerText;

    private String appid;

    private String triggername;

    private Integer tpaSelect;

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

    private Boolean hasPanel;

    private String formName;

    private List<TriggerRule> rules;
}
