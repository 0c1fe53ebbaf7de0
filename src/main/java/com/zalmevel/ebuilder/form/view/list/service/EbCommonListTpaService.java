/*
 * Declares field, sort and filter lookups for lists: typed object fields, list fields, view order,
 * search filters, saving a search filter, and filtering a ListFilter list by list type. Here List
 * is the JDK java.util.List.
 */
package com.zalmevel.ebuilder.form.view.list.service;

import com.zalmevel.ebuilder.form.common.entity.advancedview.ViewOrder;
import com.zalmevel.ebuilder.form.common.entity.list.ListFilter;
import com.zalmevel.ebuilder.form.common.entity.viewdesigner.SearchFilterEntityMul;
import com.zalmevel.ebuilder.form.view.list.entity.GetListFieldVO;
import com.zalmevel.ebuilder.form.view.list.request.EbCommonListFilterRequestMul;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.List;
import java.util.Map;

public interface EbCommonListTpaService {
    List<Map<String, Object>> getObjFieldsByType(boolean isMain, Long objId, String type, SimpleEmployee loginUser, boolean makeSelectField, Long formId, String lang, String sortType, String operator, Long selectFieldId);

    GetListFieldVO getListFields(Long id, boolean isMain, SimpleEmployee loginUser, String operator, int sFieldIndex);

    List<ViewOrder> getViewOrder(String operator, Long id, boolean makeSelectField, SimpleEmployee loginUser, int sFieldIndex);

    /**
     * sFieldIndex is a boolean here but an int in the two methods above.
     */
    SearchFilterEntityMul getSearchFilters(Long id, String type, SimpleEmployee loginUser, boolean sFieldIndex);

    EbCommonListFilterRequestMul saveSearchFilter(EbCommonListFilterRequestMul request, SimpleEmployee loginUser);

    List<ListFilter> filterOpenedFilter(List<ListFilter> filters, String listType);
}
