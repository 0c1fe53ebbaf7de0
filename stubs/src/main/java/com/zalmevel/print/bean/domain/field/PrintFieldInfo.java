// Stand-in for PrintFieldInfo of the print server (not in this repository); members as the parts use them.
package com.zalmevel.print.bean.domain.field;

import lombok.Data;

@Data
public class PrintFieldInfo {
    private Object fieldId;
}
