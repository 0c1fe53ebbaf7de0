// Stand-in for PrintFieldInfoUtil of the print server (not in this repository); members as the parts use them.
package com.zalmevel.print.bean.util.field;

import com.zalmevel.common.form.data.detail.FormDataDetail;
import com.zalmevel.common.form.metadata.field.FormField;
import com.zalmevel.print.bean.domain.PrintBaseEntity;
import com.zalmevel.print.bean.domain.field.PrintFieldInfo;
import java.util.List;

public class PrintFieldInfoUtil {
    public static List<PrintFieldInfo> listFormFieldToPrintFieldInfo(List<FormField> arg0) {
        return null;
    }
    public static PrintBaseEntity formDataDetailGroup(List<FormDataDetail> arg0) {
        return null;
    }
}
