// Stand-in for ExcelUtil of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.excel;

import java.io.InputStream;
import org.apache.poi.ss.usermodel.Sheet;

public class ExcelUtil {
    public static void parse(InputStream arg0) {
        
    }
    public static Sheet getSheet(Integer arg0) {
        return null;
    }
}
