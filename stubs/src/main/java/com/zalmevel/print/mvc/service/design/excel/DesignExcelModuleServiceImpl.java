// Stand-in for DesignExcelModuleServiceImpl of the print server (not in this repository); members as the parts use them.
package com.zalmevel.print.mvc.service.design.excel;

import com.zalmevel.common.form.builder.entity.FormFieldExistComps;
import com.zalmevel.common.form.layout.FormLayoutVersion;
import com.zalmevel.print.bean.domain.web.PrintWebAdvancedDto;
import com.zalmevel.print.bean.domain.web.PrintWebAdvancedVO;
import com.zalmevel.teams.core.orm.mybatis.Page;
import com.zalmevel.teams.domain.comment.Comment;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.print.domain.designExcel.PrintCommentDto;
import java.util.List;

/**
 * Base that the e-builder module extends (it overrides the members it needs). The platform server behind it is
 * not part of this program: a member that is not overridden answers what it was given, or nothing.
 */
public class DesignExcelModuleServiceImpl {
    public String getModule() {
        return null;
    }
    public List<Long> queryFormIds(PrintWebAdvancedDto printWebAdvancedDto, SimpleEmployee employee) {
        return null;
    }
    public Page<Comment> findPrintCommentDataList(PrintCommentDto printCommentDto, SimpleEmployee employee) {
        return null;
    }
    public PrintWebAdvancedVO findPrintData(PrintWebAdvancedDto printWebAdvancedDto, SimpleEmployee employee) {
        return null;
    }
    public FormLayoutVersion findFormLayout(PrintWebAdvancedDto printWebAdvancedDto, SimpleEmployee employee) {
        return null;
    }
    public List<FormFieldExistComps> findPrintFields(List<FormFieldExistComps> formFieldExistCompsList,SimpleEmployee employee) {
        return formFieldExistCompsList;
    }
}
