/*
 * Identifies data source kinds, each with a code string in face and a Chinese display name in
 * name, and resolves an input string to a constant by its name.
 */
package com.zalmevel.ebuilder.datasource.api.enums;

import org.apache.commons.lang3.StringUtils;

public enum SourceType {

    ETEAMS("eteams","数仓数据源"),//数仓数据源
    FORM("form","eBuilder数据源"),//eBuilder数据源
    BIZ("biz","标准业务模块数据源"),//标准业务模块数据源
    LOGIC("logic","业务模块数据源"),//业务模块数据源
    EXTERNAL("external","外部数据源"),//外部数据源
    INNERAPI("innerapi","内部接口数据源"),//内部接口数据源
    EXTERNALDATASET("externalDataSet","数据集合"),//数据集合
    LOCALDS("localds","内置数据集"),//内置数据集
    BIDS("biDs", "bi相关数据源"),
    INTEGRATION("integration", "集成资源数据源");

    private String face;
    private String name;

    private SourceType(String face, String name){
        this.face = face;
        this.name = name;
    }

    public String getFace() {
        return face;
    }

    /**
     * These setters change shared enum constants for every caller; setFace has no effect on
     * getSourceTypeByValue, which never reads face.
     */
    public void setFace(String face) {
        this.face = face;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    // 按枚举常量名（忽略大小写）查找
    public static SourceType getSourceTypeByValue(String typeStr){
        // Null or empty input returns null without scanning.
        if(StringUtils.isEmpty(typeStr)){
            return null;
        }

        for(SourceType s : SourceType.values()){
            // String.valueOf yields the constant name because toString is not overridden. Every
            // face equals its name when case is ignored, so "biDs" resolves to BIDS, but input
            // with extra spaces does not match.
            if(StringUtils.equalsIgnoreCase(String.valueOf(s), typeStr)){
                return s;
            }
        }

        return null;
    }
}
