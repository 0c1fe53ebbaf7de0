/*
 * Carries several per-server lookup maps as one serializable object. Each map is reached through a
 * plain getter and setter that store and return the caller's reference as given, so changes made
 * to a returned map are seen by every holder of this object. The fields have no access modifier,
 * so classes in the same package can also read and replace them without going through the
 * accessors. Several maps are marked @Deprecated but still have working accessors and are still
 * serialized.
 */
package com.zalmevel.ebuilder.common.installer.common.bean;

import com.zalmevel.ebuilder.common.installer.dto.IdMappingRecordDTO;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class EbuilderInstallUpdateParams implements Serializable {
    /**
     * Fixed explicitly, so streams written before a field is added still deserialize, with the new
     * field left null.
     */
    private static final long serialVersionUID = 2484046786314407609L;

    /**
     * Values are typed Object. For Java serialization of this object to succeed, every value
     * placed in the inner maps must itself be Serializable; otherwise writing throws
     * NotSerializableException.
     */
    Map<String, Map<String, Object>> serverCustomParamsMap;
    /** 数据库号 + ietype + 该ietype所关联的非导入表，现已不用*/
    @Deprecated
    Map<String, List<String>> serverCommonTableMap;
    /** ietype + 所有已导入的id，现已不用*/
    @Deprecated
    Map<String, List<String>> serverCommonTableExportIdMap;
    /** 数据库号 + ietype + key，现已不用*/
    @Deprecated
    Map<String, String> serverCusOnlyCheckKeyMap;
    /** 数据库号 + ietype，按farm，返回给前端*/
    Map<String, List<IdMappingRecordDTO>> serverUpdateIeRecordMap;
    /** 数据库号 + ietype，返回给前端，按条目匹配update_required字段*/
    Map<String, List<IdMappingRecordDTO>> serverCurrIeRecordMap;
    /** 数据库号 + ietype，exist_update，现已不用*/
    @Deprecated
    Map<String, Map<String, String>> serverExistUpdateKeyMap;
    /** 数据库号 + ietype */
    Map<String, Map<String, String>> serverDynamicTableMap;

    /**
     * Maps each key to a list of Strings; unlike most of the other maps it has no key description,
     * and it is left out of toString.
     */
    Map<String, List<String>> serverAllExportIdInfoList;

    public Map<String, Map<String, Object>> getServerCustomParamsMap() {
        return serverCustomParamsMap;
    }

    public void setServerCustomParamsMap(Map<String, Map<String, Object>> serverCustomParamsMap) {
        this.serverCustomParamsMap = serverCustomParamsMap;
    }

    public Map<String, List<String>> getServerCommonTableMap() {
        return serverCommonTableMap;
    }

    public void setServerCommonTableMap(Map<String, List<String>> serverCommonTableMap) {
        this.serverCommonTableMap = serverCommonTableMap;
    }

    public Map<String, List<String>> getServerCommonTableExportIdMap() {
        return serverCommonTableExportIdMap;
    }

    public void setServerCommonTableExportIdMap(Map<String, List<String>> serverCommonTableExportIdMap) {
        this.serverCommonTableExportIdMap = serverCommonTableExportIdMap;
    }

    public Map<String, String> getServerCusOnlyCheckKeyMap() {
        return serverCusOnlyCheckKeyMap;
    }

    public void setServerCusOnlyCheckKeyMap(Map<String, String> serverCusOnlyCheckKeyMap) {
        this.serverCusOnlyCheckKeyMap = serverCusOnlyCheckKeyMap;
    }

    public Map<String, List<IdMappingRecordDTO>> getServerUpdateIeRecordMap() {
        return serverUpdateIeRecordMap;
    }

    public void setServerUpdateIeRecordMap(Map<String, List<IdMappingRecordDTO>> serverUpdateIeRecordMap) {
        this.serverUpdateIeRecordMap = serverUpdateIeRecordMap;
    }

    public Map<String, Map<String, String>> getServerExistUpdateKeyMap() {
        return serverExistUpdateKeyMap;
    }

    public void setServerExistUpdateKeyMap(Map<String, Map<String, String>> serverExistUpdateKeyMap) {
        this.serverExistUpdateKeyMap = serverExistUpdateKeyMap;
    }

    public Map<String, Map<String, String>> getServerDynamicTableMap() {
        return serverDynamicTableMap;
    }

    public void setServerDynamicTableMap(Map<String, Map<String, String>> serverDynamicTableMap) {
        this.serverDynamicTableMap = serverDynamicTableMap;
    }

    public Map<String, List<IdMappingRecordDTO>> getServerCurrIeRecordMap() {
        return serverCurrIeRecordMap;
    }

    public void setServerCurrIeRecordMap(Map<String, List<IdMappingRecordDTO>> serverCurrIeRecordMap) {
        this.serverCurrIeRecordMap = serverCurrIeRecordMap;
    }

    public Map<String, List<String>> getServerAllExportIdInfoList() {
        return serverAllExportIdInfoList;
    }

    public void setServerAllExportIdInfoList(Map<String, List<String>> serverAllExportIdInfoList) {
        this.serverAllExportIdInfoList = serverAllExportIdInfoList;
    }

    @Override
    public String toString() {
        // Prints six of the nine maps: serverUpdateIeRecordMap, serverCurrIeRecordMap and
        // serverAllExportIdInfoList do not appear, so log lines built from this method omit them.
        // Each map is rendered by its own toString, so large maps produce long output.
        return "EbuilderInstallUpdateParams{" +
                "serverCustomParamsMap=" + serverCustomParamsMap +
                ", serverCommonTableMap=" + serverCommonTableMap +
                ", serverCommonTableExportIdMap=" + serverCommonTableExportIdMap +
                ", serverCusOnlyCheckKeyMap=" + serverCusOnlyCheckKeyMap +
                ", serverExistUpdateKeyMap=" + serverExistUpdateKeyMap +
                ", serverDynamicTableMap=" + serverDynamicTableMap +
                '}';
    }
}
