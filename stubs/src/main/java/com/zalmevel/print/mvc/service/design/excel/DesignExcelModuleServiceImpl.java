// Stand-in for DesignExcelModuleServiceImpl of the print server (not in this repository); members as the parts use them.
package com.zalmevel.print.mvc.service.design.excel;

import lombok.Data;

@Data
public class DesignExcelModuleServiceImpl {
}
