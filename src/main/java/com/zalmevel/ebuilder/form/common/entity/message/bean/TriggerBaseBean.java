package com.zalmevel.ebuilder.form.common.entity.message.bean;

import lombok.Data;

@Data
public class TriggerBaseBean {
}
