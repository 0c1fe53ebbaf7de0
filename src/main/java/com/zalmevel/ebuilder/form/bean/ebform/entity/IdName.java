package com.zalmevel.ebuilder.form.bean.ebform.entity;

import lombok.Data;

@Data
public class IdName {
}
