package com.zalmevel.ebuilder.common.installer.common.sql.ddl;

import lombok.Data;

@Data
public class DdlTableContext {
}
