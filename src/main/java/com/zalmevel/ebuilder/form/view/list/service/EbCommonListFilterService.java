/*
 * Reads and saves a list's search filters. The three getSearchFilters overloads share listId,
 * viewType, user and isAdd; one adds isChart, and another adds a manual-search flag and a page
 * number. The two saveSearchFilter overloads differ only by the statistics flag, and both return
 * an EbCommonListFilterRequestMul.
 */
package com.zalmevel.ebuilder.form.view.list.service;

import com.zalmevel.ebuilder.form.base.entity.ColumnIndexEntity;
import com.zalmevel.ebuilder.form.common.entity.viewdesigner.SearchFilterEntityMul;
import com.zalmevel.ebuilder.form.view.list.request.EbCommonListFilterRequestMul;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.List;

public interface EbCommonListFilterService {

    SearchFilterEntityMul getSearchFilters(Long listId, String viewType, SimpleEmployee user, boolean isAdd);

    SearchFilterEntityMul getSearchFilters(Long listId, String viewType, SimpleEmployee user, boolean isAdd,boolean isChart);

    EbCommonListFilterRequestMul saveSearchFilter(EbCommonListFilterRequestMul requestMul, SimpleEmployee simpleEmployee,boolean statistics) ;

    EbCommonListFilterRequestMul saveSearchFilter(EbCommonListFilterRequestMul requestMul, SimpleEmployee simpleEmployee);

    /**
     * Takes a single String and returns a list of ColumnIndexEntity.
     */
    List<ColumnIndexEntity> clearSearchIndex(String param);

    SearchFilterEntityMul getSearchFilters(Long listId, String viewType, SimpleEmployee user, boolean showManualSearchBtn, boolean isAdd, int pageNum);

}
