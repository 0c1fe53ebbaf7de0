package com.zalmevel.ebuilder.form.base.parser.sqlparser;

import lombok.Data;

@Data
public class JsonSqlField {
}
