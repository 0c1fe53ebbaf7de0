/*
 * Declares the operations for saving and reading a list's card layout settings and for turning
 * fetched list rows into the row maps a card view shows. The two-argument getGridField reads with
 * a default third-party search setting.
 */
package com.zalmevel.ebuilder.form.view.grid.service;

import com.alibaba.fastjson.JSONArray;
import com.zalmevel.ebuilder.form.common.entity.list.ListField;
import com.zalmevel.ebuilder.form.thirdparty.TPSearchDto;
import com.zalmevel.ebuilder.form.view.list.request.EbCommonListFieldRequestMul;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.List;
import java.util.Map;

public interface EbCommonGridService {
    EbCommonListFieldRequestMul saveGridField(EbCommonListFieldRequestMul list, SimpleEmployee user);

    EbCommonListFieldRequestMul getGridField(Long id, SimpleEmployee user);

    EbCommonListFieldRequestMul getGridField(Long id, SimpleEmployee user,TPSearchDto thirdPartyConfig);

    /**
     * Returns nothing: it fills the caller's datas, displayDatas and allImg in place, building
     * datas from dataResult and displayDatas from displayData.
     */
    void setImageForData(Map<String, ListField> nameListField, SimpleEmployee user, java.util.List<Map<String, Object>> dataResult, java.util.List<Map<String, Object>> displayData, boolean isHaveOrderField, java.util.List<Map<String, Object>> datas, java.util.List<Map<String, Object>> displayDatas, JSONArray allImg, java.util.List<ListField> listFields,
                              com.zalmevel.ebuilder.form.common.entity.list.List listInfo, boolean forOccupy);
}
