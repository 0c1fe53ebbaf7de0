// Stand-in for DesignExcelUtil of the print server (not in this repository); members as the parts use them.
package com.zalmevel.print.mvc.util;

import com.zalmevel.common.form.builder.entity.FormFieldExistComps;
import com.zalmevel.print.mvc.constant.RelevanceEnum;
import java.util.List;

public class DesignExcelUtil {
    public static void addRelevanceField(List<FormFieldExistComps> arg0, RelevanceEnum arg1, RelevanceEnum arg2) {
        
    }
    public static void addRelevanceField(List<FormFieldExistComps> arg0) {
        
    }
    public static void addCommentField(List<FormFieldExistComps> arg0) {
        
    }
}
