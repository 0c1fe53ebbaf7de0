package com.zalmevel.ebuilder.form.common.entity.action;

import lombok.Data;

@Data
public class BaseAction {
}
