package com.zalmevel.ebuilder.form.base.entity.impExp;

import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.Date;

import lombok.Data;

@Data
public class ImpExpLogRequest {

    private String creators;
    private Date endTime;
    private Integer importType;
    private Integer jobStatus;
    private Long listId;
    private Long objId;
    private Integer operationType;
    private String page;
    private Date startTime;
    private SimpleEmployee user;
}
