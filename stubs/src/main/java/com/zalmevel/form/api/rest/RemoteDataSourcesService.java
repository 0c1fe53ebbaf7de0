// Stand-in for RemoteDataSourcesService of the form server API (not in this repository); members as the parts use them.
package com.zalmevel.form.api.rest;

import com.zalmevel.common.form.datasource.FormdataTemplate;
import com.zalmevel.common.form.datasource.FormdataTemplateDetails;
import com.zalmevel.common.form.dto.datasource.FormDataTemplateDetailDto;
import com.zalmevel.common.form.dto.datasource.FormDataTemplateDto;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.List;
import java.util.Map;

public interface RemoteDataSourcesService {
    List<FormdataTemplateDetails> queryDataDetailsByDetails(FormdataTemplateDetails detail, List<Long> detailDefaultId);
    List<FormdataTemplateDetails> queryAllDetailsByTempdateId(FormdataTemplateDetails details);
    FormdataTemplate queryDetailsByIds(FormdataTemplate formdataTemplate, List<Long> ids);
    FormDataTemplateDto queryDetailsByIdsAndValueKeys(Long templateId, Boolean isDelete, List<String> ids, SimpleEmployee employee, Map<String,Object> customParam);
    List<FormdataTemplateDetails> queryGroupDetailsByTempId(Long tempId);
    List<FormDataTemplateDetailDto> queryDetailsByTemplateIdAndIds(Long templateId, List<String> ids, SimpleEmployee employee, Map<String,Object> customParam);
    List<FormDataTemplateDetailDto> queryDataDetailsDtoByDetails(FormDataTemplateDetailDto detail, List<String> detailDefaultId, SimpleEmployee employee, Map<String,Object> customParam);
    List<FormDataTemplateDetailDto> queryDataDetailsDtoByDetails4DataSource(FormDataTemplateDetailDto detail, List<String> detailDefaultId, SimpleEmployee employee, Map<String,Object> customParam);
    Map<Long, List<FormdataTemplateDetails>> listDataDetailsByTemplateIds(List<Long> templateIds, boolean onlyOther, boolean needMultiLanguage, FormdataTemplateDetails details, Map<String,Object> parms, SimpleEmployee employee);
}
