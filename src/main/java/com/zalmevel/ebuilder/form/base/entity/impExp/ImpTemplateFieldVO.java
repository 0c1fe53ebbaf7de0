package com.zalmevel.ebuilder.form.base.entity.impExp;

import lombok.Data;

@Data
public class ImpTemplateFieldVO {
}
