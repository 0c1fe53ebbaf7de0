package com.zalmevel.ebuilder.form.core.ebform.dao.datalog.entity;

import lombok.Data;

@Data
public class FormDataLogsEntity {

    private Long targetid;
}
