package com.zalmevel.ebuilder.form.bean.ebform.entity;

import lombok.Data;
import java.util.Map;

@Data
public class StatusMsg {
    private Boolean status;

    private String msg;

    private Map<String, Object> data;
}
