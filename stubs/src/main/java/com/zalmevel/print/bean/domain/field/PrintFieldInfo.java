// Stand-in for PrintFieldInfo of the print server (not in this repository); members as the parts use them.
package com.zalmevel.print.bean.domain.field;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/** A field that a print template can show: its id and its title. */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class PrintFieldInfo {
    private String fieldId;
    private String fieldName;
}
