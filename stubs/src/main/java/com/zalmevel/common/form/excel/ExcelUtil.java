// Stand-in for ExcelUtil of the platform common library (common.form: Excel import) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.excel;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

/** Reads an Excel file (xls or xlsx) for the current thread; its sheets are then taken by index. */
public class ExcelUtil {
    private static final ThreadLocal<Workbook> WORKBOOK = new ThreadLocal<>();

    public static void parse(InputStream in) {
        try {
            WORKBOOK.set(WorkbookFactory.create(in));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The sheet of that index (0 when none is given) of the workbook last parsed on this thread. */
    public static Sheet getSheet(Integer index) {
        Workbook workbook = WORKBOOK.get();
        if (workbook == null) {
            throw new IllegalStateException("no Excel file parsed");
        }
        return workbook.getSheetAt(index == null ? 0 : index);
    }
}
