package com.zalmevel.ebuilder.coms.ei;

import lombok.Data;

/** EBExportAndImportUtil */
@Data
public class EBExportAndImportUtil {
}
