package com.zalmevel.ebuilder.form.base.entity.association;

import lombok.Data;

@Data
public class DataAssociationVo {
}
