package com.zalmevel.ebuilder.common.installer.common.sql;

import lombok.Data;

@Data
public class SqlMapperWrapper {
}
