package com.zalmevel.ebuilder.form.core.ebform.dao.datalog.entity;

import java.util.Date;
import lombok.Data;

/** One record of a form's data log table (form_datalogs...): its fields under the keys the card's log list reads. */
@Data
public class FormDataLogsEntity {

    private Long id;
    /**
     * getDataLogs selects records by this value.
     */
    private Long targetid;
    private String targetname;
    private String operatetype;
    private String operatetypename;
    private String operatedesc;
    private String operator;
    private String operatorname;
    private String clientip;
    private String interfacename;
    private Date createTime;
}
