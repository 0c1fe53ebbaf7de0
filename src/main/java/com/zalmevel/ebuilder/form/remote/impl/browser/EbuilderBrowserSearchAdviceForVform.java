/*
 * Spring service that answers three browser requests (paged or autocomplete data, rows for chosen
 * ids, and a row count) for a form object. Each method rebuilds a minimal SimpleEmployee from the
 * request's tenant key and employee id and loads the Obj by its id through ObjDao. It then copies
 * only the request fields that call needs into a fresh VformBrowserDTO, delegates the query to
 * VformBrowserUtil and wraps the result in a new EbuilderBrowserSearchVo. Calls keep no state
 * between them apart from the injected beans.
 */
package com.zalmevel.ebuilder.form.remote.impl.browser;

import com.zalmevel.common.component.table.page.Page;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.browser.utils.vform.VformBrowserDTO;
import com.zalmevel.ebuilder.form.browser.utils.vform.VformBrowserUtil;
import com.zalmevel.ebuilder.form.client.entity.browser.enums.BrowserActionType;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.client.service.browser.advice.EbuilderBrowserSearchAdvice;
import com.zalmevel.ebuilder.form.client.service.browser.dto.EbuilderBrowserCustomSearchDto;
import com.zalmevel.ebuilder.form.client.service.browser.vo.EbuilderBrowserSearchVo;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.core.ebform.service.obj.ObjBaseService;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("EbuilderBrowserSearchAdviceForVform")
public class EbuilderBrowserSearchAdviceForVform implements EbuilderBrowserSearchAdvice {

    @Autowired
    private VformBrowserUtil vformBrowserUtil;
    @Autowired
    private ObjBaseService objBaseService;
    @Autowired
    private ObjDao objDao;

    @Override
    public EbuilderBrowserSearchVo getBrowserDataAndCompleteData(EbuilderBrowserCustomSearchDto ebuilderBrowserCustomSearchDto) {
        EbuilderBrowserSearchVo ebuilderBrowserSearchVo = new EbuilderBrowserSearchVo();
        Long objId = ebuilderBrowserCustomSearchDto.getObjId();
        String tenantKey = ebuilderBrowserCustomSearchDto.getTenantKey();
        Long employeeId = ebuilderBrowserCustomSearchDto.getEmployeeId();
        // The user carries only tenant key and employee id; the utility receives this object
        // rather than a loaded employee record.
        SimpleEmployee user = new SimpleEmployee();
        user.setTenantKey(tenantKey);
        user.setId(employeeId);
        Obj obj = objDao.getObjById(objId);
        VformBrowserDTO vformBrowserDTO = new VformBrowserDTO();
        // Page number and page size arrive as request values and are turned into ints through
        // Util.getIntValue before the utility sees them.
        vformBrowserDTO.setPageNo(Util.getIntValue(ebuilderBrowserCustomSearchDto.getPageNum()));
        vformBrowserDTO.setPageSize(Util.getIntValue(ebuilderBrowserCustomSearchDto.getPageSize()));
        vformBrowserDTO.setPrimarykeyFiled(ebuilderBrowserCustomSearchDto.getPrimarykeyFiled());
        vformBrowserDTO.setOrderFiled(ebuilderBrowserCustomSearchDto.getOrderFiled());
        vformBrowserDTO.setAsc(ebuilderBrowserCustomSearchDto.isAsc());
        vformBrowserDTO.setFilterParams(ebuilderBrowserCustomSearchDto.getFilterParams());
        vformBrowserDTO.setKeyword(ebuilderBrowserCustomSearchDto.getSearchKey());
        vformBrowserDTO.setQueryField(ebuilderBrowserCustomSearchDto.getQueryField());
        vformBrowserDTO.setQueryShowFields(ebuilderBrowserCustomSearchDto.getQueryShowFields());
        vformBrowserDTO.setIds(ebuilderBrowserCustomSearchDto.getIds());
        // Starts as an empty list, so an action type that is neither autocomplete nor
        // getBrowserData returns a page with no records instead of failing.
        List<Map<String, Object>> data = new ArrayList<>();
        // Autocomplete goes through the keyword lookup; the search params are left unset on the
        // DTO for this branch.
        if(BrowserActionType.browserAutoComplete.equals(ebuilderBrowserCustomSearchDto.getBrowserActionType())) {
            data = vformBrowserUtil.getDataByKeyword(vformBrowserDTO, obj, user);
        } else if(BrowserActionType.getBrowserData.equals(ebuilderBrowserCustomSearchDto.getBrowserActionType())){
            // Search params are copied only for a full data fetch, so the autocomplete query never
            // sees them.
            vformBrowserDTO.setSearchParams(ebuilderBrowserCustomSearchDto.getSearchParams());
            data = vformBrowserUtil.getSearchData(vformBrowserDTO, obj, user);
        }
    
        // Only the records are filled in on the Page here; the total comes separately from
        // getBrowserDataCount.
        Page<Map<String, Object>> page = new Page<>();
        page.setRecords(data);
        ebuilderBrowserSearchVo.setPageData(page);
        return ebuilderBrowserSearchVo;
    }

    /**
     * Looks up rows by the given ids, copying no paging, ordering, keyword or filter settings, and
     * returns them in searchData rather than pageData.
     */
    @Override
    public EbuilderBrowserSearchVo getSelectBrowserDatas(EbuilderBrowserCustomSearchDto ebuilderBrowserCustomSearchDto) {
        EbuilderBrowserSearchVo ebuilderBrowserSearchVo = new EbuilderBrowserSearchVo();
        Long objId = ebuilderBrowserCustomSearchDto.getObjId();
        String tenantKey = ebuilderBrowserCustomSearchDto.getTenantKey();
        Long employeeId = ebuilderBrowserCustomSearchDto.getEmployeeId();
        SimpleEmployee user = new SimpleEmployee();
        user.setTenantKey(tenantKey);
        user.setId(employeeId);
        Obj obj = objDao.getObjById(objId);
        VformBrowserDTO vformBrowserDTO = new VformBrowserDTO();
        vformBrowserDTO.setIds(ebuilderBrowserCustomSearchDto.getIds());
        vformBrowserDTO.setQueryField(ebuilderBrowserCustomSearchDto.getQueryField());
        vformBrowserDTO.setPrimarykeyFiled(ebuilderBrowserCustomSearchDto.getPrimarykeyFiled());
        vformBrowserDTO.setQueryShowFields(ebuilderBrowserCustomSearchDto.getQueryShowFields());
        List<Map<String, Object>> data = vformBrowserUtil.getDataByIds(vformBrowserDTO, obj, user);
        ebuilderBrowserSearchVo.setSearchData(data);
        return ebuilderBrowserSearchVo;
    }

    /**
     * Copies search params, keyword and filter params but no paging or ordering. Unlike
     * getBrowserDataAndCompleteData, it sets the search params whatever the action type is.
     */
    @Override
    public EbuilderBrowserSearchVo getBrowserDataCount(EbuilderBrowserCustomSearchDto ebuilderBrowserCustomSearchDto) {
        EbuilderBrowserSearchVo ebuilderBrowserSearchVo = new EbuilderBrowserSearchVo();
        Long objId = ebuilderBrowserCustomSearchDto.getObjId();
        String tenantKey = ebuilderBrowserCustomSearchDto.getTenantKey();
        Long employeeId = ebuilderBrowserCustomSearchDto.getEmployeeId();
        SimpleEmployee user = new SimpleEmployee();
        user.setTenantKey(tenantKey);
        user.setId(employeeId);
        Obj obj = objDao.getObjById(objId);
        VformBrowserDTO vformBrowserDTO = new VformBrowserDTO();
        vformBrowserDTO.setSearchParams(ebuilderBrowserCustomSearchDto.getSearchParams());
        vformBrowserDTO.setPrimarykeyFiled(ebuilderBrowserCustomSearchDto.getPrimarykeyFiled());
        vformBrowserDTO.setKeyword(ebuilderBrowserCustomSearchDto.getSearchKey());
        vformBrowserDTO.setQueryField(ebuilderBrowserCustomSearchDto.getQueryField());
        vformBrowserDTO.setFilterParams(ebuilderBrowserCustomSearchDto.getFilterParams());
        vformBrowserDTO.setQueryShowFields(ebuilderBrowserCustomSearchDto.getQueryShowFields());
        Long count = vformBrowserUtil.getDataCount(vformBrowserDTO, obj, user);
        // The Long count from the utility is narrowed to an int through Util.getIntValue.
        ebuilderBrowserSearchVo.setCount(Util.getIntValue(count));
        return ebuilderBrowserSearchVo;
    }
}
