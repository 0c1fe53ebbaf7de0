package com.zalmevel.ebuilder.form.data.dao.association.po;

import lombok.Data;

@Data
public class AssociationGroupPO {
}
