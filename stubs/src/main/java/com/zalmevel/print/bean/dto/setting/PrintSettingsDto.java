// Stand-in for PrintSettingsDto of the print server (not in this repository); members as the parts use them.
package com.zalmevel.print.bean.dto.setting;

import lombok.Data;

@Data
public class PrintSettingsDto {
}
