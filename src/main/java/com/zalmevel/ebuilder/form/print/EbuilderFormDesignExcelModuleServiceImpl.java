/*
 * Adapts the generic design-excel print service to ebuilder forms by supplying form ids, record
 * data, comments, layout and extra print fields. findPrintData and findPrintCommentDataList both
 * turn the request's form data id into a data id through DataService before they read the title or
 * the comments. findFormLayout uses the record's own layout when a data id is given and falls back
 * to the form's pc layout when only a target id is present. The class holds no request state
 * between calls.
 */
package com.zalmevel.ebuilder.form.print;

import com.zalmevel.basecommon.comment.service.NewCommonCommentService;
import com.zalmevel.basecommon.param.CommentQueryParam;
import com.zalmevel.common.elog.util.Util;
import com.zalmevel.common.form.builder.entity.FormFieldExistComps;
import com.zalmevel.common.form.data.FormData;
import com.zalmevel.common.form.data.FormDataService;
import com.zalmevel.common.form.data.detail.FormDataDetail;
import com.zalmevel.common.form.data.detail.FormDataDetailService;
import com.zalmevel.common.form.layout.FormLayoutVersion;
import com.zalmevel.common.form.layout.FormLayoutVersionService;
import com.zalmevel.common.form.layout.LayoutType;
import com.zalmevel.ebuilder.form.data.service.data.DataService;
import com.zalmevel.ebuilder.form.rpc.RemoteRelevanceRPCService;
import com.zalmevel.print.bean.domain.web.PrintWebAdvancedDto;
import com.zalmevel.print.bean.domain.web.PrintWebAdvancedVO;
import com.zalmevel.print.mvc.constant.RelevanceEnum;
import com.zalmevel.print.mvc.service.design.excel.DesignExcelModuleServiceImpl;
import com.zalmevel.print.mvc.util.DesignExcelUtil;
import com.zalmevel.teams.core.orm.mybatis.Page;
import com.zalmevel.teams.domain.EntityType;
import com.zalmevel.teams.domain.comment.Comment;
import com.zalmevel.teams.domain.relevance.SimpleRelevance;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.print.domain.designExcel.PrintCommentDto;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 表单请求
 */
@Service
public class EbuilderFormDesignExcelModuleServiceImpl extends DesignExcelModuleServiceImpl {
    @Autowired
    private NewCommonCommentService commonCommentService;
    @Autowired
    private FormDataService formDataService;
    @Autowired
    private FormDataDetailService formDataDetailService;
    @Autowired
    private RemoteRelevanceRPCService remoteRelevanceRPCService;
    @Autowired
    private FormLayoutVersionService formLayoutService;
    @Autowired
    private DataService dataService;

    @Override
    public String getModule() {
        String module = "ebuilderform";
        return module;
    }

    @Override
    public List<Long> queryFormIds(PrintWebAdvancedDto printWebAdvancedDto, SimpleEmployee employee) {
        Long targetId = printWebAdvancedDto.getTargetId();

        // The result is always a one-element list holding the request's target id, even when that
        // id is null.
        return Arrays.asList(targetId);
    }

    @Override
    public Page<Comment> findPrintCommentDataList(PrintCommentDto printCommentDto, SimpleEmployee employee) {
        Long formDataId = printCommentDto.getDataId();
        if(formDataId == null){
            return null;
        }

        // Comments are queried with the data id as target, so the form data id from the request is
        // translated first; when either id is missing the method returns null rather than an empty
        // page.
        Long dataId = Util.getLongValue(dataService.getDataIdByFormDataId(employee, formDataId));
        if(dataId == null){
            return null;
        }

        Integer pageNo = printCommentDto.getPageNo();
        Integer pageSize = printCommentDto.getPageSize();

        // Paging is normalized before the query: a page number of 0 becomes 1, a page size of 250
        // becomes 10, and a page size of 50 is kept as given.
        if(pageNo == null || pageNo <= 0){
            pageNo = 1;
        }

        if(pageSize == null || pageSize <= 0 || pageSize > 100){
            pageSize = 10;
        }

        CommentQueryParam param = new CommentQueryParam();
        param.setTargetId(dataId);
        param.setModule(EntityType.ebuilderform);
        param.setPageNo(pageNo);
        param.setPageSize(pageSize);
        param.setFoldCommentList(false);

        // The page object is built with the normalized numbers and then replaced by the page that
        // pageQuery returns.
        Page<Comment> page = new Page<>(pageNo, pageSize);

        page = commonCommentService.pageQuery(param, employee.getTenantKey(), page);

        return page;
    }

    @Override
    public PrintWebAdvancedVO findPrintData(PrintWebAdvancedDto printWebAdvancedDto, SimpleEmployee employee){
        PrintWebAdvancedVO vo = new PrintWebAdvancedVO();

        Long formDataId = printWebAdvancedDto.getDataId();
        if(formDataId == null){
            // An empty VO is returned when the request has no form data id or no record matches
            // it, so the caller receives no details, title or relevances.
            return vo;
        }

        FormData formData = formDataService.getById(formDataId,employee);

        if(formData == null){
            return vo;
        }

        List<FormDataDetail> dataDetails = formDataDetailService.getDataDetailsAndFieldByFormData(formDataId,null,employee);

        vo.setDataDetails(dataDetails);

        // The title comes from the data info looked up with both the derived data id and the form
        // data id, read under the "name" key.
        Long dataId = Util.getLongValue(dataService.getDataIdByFormDataId(employee, formDataId));

        Map<String, String> dataInfo = dataService.getDataInfoByFormDataId(dataId, formDataId,employee);
        vo.setDataTitle(dataInfo.get("name"));

        // Relevances are looked up by the loaded record's own id together with the entity type
        // name.
        List<SimpleRelevance> relevances = remoteRelevanceRPCService.findByEntity(formData.getId(),EntityType.ebuilderform.name());
        vo.setSimpleRelevanceList(relevances);

        return vo;
    }

    @Override
    public FormLayoutVersion findFormLayout(PrintWebAdvancedDto printWebAdvancedDto, SimpleEmployee employee) {
        Long dataId = printWebAdvancedDto.getDataId();
        Long targetId = printWebAdvancedDto.getTargetId();

        FormLayoutVersion formLayout = null;
        // A data id takes priority over the target id, and a record without a layout id leaves the
        // result null; when neither id is given, null is returned.
        if(dataId != null){
            FormData formData = formDataService.getById(dataId,employee);

            if(formData == null){
                return formLayout;
            }

            if(formData.getFormLayout() != null && formData.getFormLayout().getId() != null){
                formLayout = formLayoutService.getByLayoutIdAndTypeNotCache(formData.getFormLayout().getId(), LayoutType.pc, employee);
            }
        }else if(targetId != null){
            formLayout = formLayoutService.getByFormIdAndTypeNotCache(targetId, LayoutType.pc, employee);
        }

        if(formLayout == null || CollectionUtils.isEmpty(formLayout.getPageLayouts())){
            return formLayout;
        }

        return formLayout;
    }

    @Override
    public List<FormFieldExistComps> findPrintFields(List<FormFieldExistComps> formFieldExistCompsList,SimpleEmployee employee) {
        // The link-form and link-contact relevance fields are added first, then the default
        // relevance fields and the comment field, and the same list object passed in is returned.
        DesignExcelUtil.addRelevanceField(formFieldExistCompsList,RelevanceEnum.LINK_FORM,RelevanceEnum.LINK_CONTACT);

        DesignExcelUtil.addRelevanceField(formFieldExistCompsList);

        DesignExcelUtil.addCommentField(formFieldExistCompsList);

        return formFieldExistCompsList;
    }
}
