/*
 * MyBatis mapper returning one page of forms that match a search entity, limited to the given app
 * ids and third-party search options, which the query reaches through the names entity, appIds and
 * tpSearchDto.
 */
package com.zalmevel.ebuilder.form.remote.dao.formmanage;

import com.zalmevel.common.form.metadata.Form;
import com.zalmevel.common.form.searchentity.FormSearchEntity;
import com.zalmevel.ebuilder.form.thirdparty.TPSearchDto;
import com.zalmevel.teams.core.orm.mybatis.Page;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface EbCommonEBFormManageDao {
    List<? extends Form> pageBySearchEntity
            (@Param("entity") FormSearchEntity formSearchEntity,
             @Param("appIds") List<Long> appIds,
             Page<? extends Form> page,
             @Param("tpSearchDto") TPSearchDto tprdSearchDto);
}
