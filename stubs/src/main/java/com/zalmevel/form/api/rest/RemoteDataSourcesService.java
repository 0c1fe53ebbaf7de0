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
    List<FormdataTemplateDetails> queryDataDetailsByDetails(FormdataTemplateDetails arg0, List<Long> arg1);
    List<FormdataTemplateDetails> queryAllDetailsByTempdateId(FormdataTemplateDetails arg0);
    FormdataTemplate queryDetailsByIds(FormdataTemplate arg0, List<Long> arg1);
    FormDataTemplateDto queryDetailsByIdsAndValueKeys(Long arg0, Boolean arg1, List<String> arg2, SimpleEmployee arg3, Map<String,Object> arg4);
    List<FormdataTemplateDetails> queryGroupDetailsByTempId(Long arg0);
    List<FormDataTemplateDetailDto> queryDetailsByTemplateIdAndIds(Long arg0, List<String> arg1, SimpleEmployee arg2, Map<String,Object> arg3);
    List<FormDataTemplateDetailDto> queryDataDetailsDtoByDetails(FormDataTemplateDetailDto arg0, List<String> arg1, SimpleEmployee arg2, Map<String,Object> arg3);
    List<FormDataTemplateDetailDto> queryDataDetailsDtoByDetails4DataSource(FormDataTemplateDetailDto arg0, List<String> arg1, SimpleEmployee arg2, Map<String,Object> arg3);
    Map<Long, List<FormdataTemplateDetails>> listDataDetailsByTemplateIds(List<Long> arg0, boolean arg1, boolean arg2, FormdataTemplateDetails arg3, Map<String,Object> arg4, SimpleEmployee arg5);
}
