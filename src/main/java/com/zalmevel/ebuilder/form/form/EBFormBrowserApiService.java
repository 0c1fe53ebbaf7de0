package com.zalmevel.ebuilder.form.form;

import com.zalmevel.common.form.browser.FdBrowserDataDto;
import com.zalmevel.common.form.browser.data.FormBrowserEntityDto;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.List;
import java.util.Map;

/**
 * Browser (picker) data of form fields: the entries a browser field shows for its values.
 */
public interface EBFormBrowserApiService {

    List<FormBrowserEntityDto> listBrowserDataByDto(FdBrowserDataDto browserDataDto, SimpleEmployee user);

    /**
     * The browser entries of several requests, by request key.
     */
    Map<String, List<FormBrowserEntityDto>> queryBrowserDataByList(List<FdBrowserDataDto> browserDataDtos, SimpleEmployee user);
}
