package com.zalmevel.ebuilder.form.common.base.tableType;

import lombok.Data;

@Data
public class ObjHelperBuilder {
}
