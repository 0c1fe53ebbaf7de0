package com.zalmevel.ebuilder.common.installer.dao;

import cn.hutool.core.map.CaseInsensitiveMap;
import java.util.List;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface EbuilderFormDataMapper {
    List<CaseInsensitiveMap<String, Object>> getFormFieldMap(List<Object> arg0);

    void updateFormFieldParentIdById(Long arg0, String arg1);

    List<CaseInsensitiveMap<String, Object>> getWfpAddActionMap(List<Object> arg0);

    void updateWfpAddActionById(Long arg0, String arg1, String arg2);

    List<CaseInsensitiveMap<String, Object>> getWfpFieldMappingList(List<Object> arg0);

    CaseInsensitiveMap<String, Object> getEbdfFieldInfo(Long arg0);

    void updateWfpFieldMappingById(Long arg0, String arg1, String arg2, String arg3);

    List<CaseInsensitiveMap<String, Object>> getEbuilderViewDesignerByIds(List<Object> arg0);

    void updateEbuilderViewDesigner(Long arg0, Long arg1, Long arg2, String arg3);

    List<CaseInsensitiveMap<String, Object>> getDataAssociationMap(List<Object> arg0);

    void updateDataAssociationById(Long arg0, String arg1);

    List<CaseInsensitiveMap<String, Object>> getListFieldActionMap(List<Object> arg0);

    void updateListFieldActionById(Long arg0, String arg1);

    void batchUpdateEncryptExportDetail(List<Long> arg0);

    void batchUpdateEncryptShareDetail(List<Long> arg0);

    List<CaseInsensitiveMap<String, Object>> getButtonActionMap(List<Object> arg0);

    void updateButtonActionById(long arg0, String arg1);

    List<CaseInsensitiveMap<String, Object>> getCreatorPermissions(List<Object> arg0);

    String getPermissionKey(String arg0);

    List<CaseInsensitiveMap<String, Object>> getObjDatas(String arg0);

    /** Adds the "everyone may view" permission to each of the lists that has no member permission. */
    void addAllListPermissionWhereMissing(List<Long> listIds);
}
