/*
 * Enumerates the application setting modules, each carrying a multilingual label id, a display
 * name, a mode key, a type and a backing table name, which is empty where a module has none;
 * getEnum maps free text back to a constant.
 */
package com.zalmevel.ebuilder.form.common.entity.appsetting.enums;

public enum AppSettingEnum {

    Setting(212134,"督查督办", "govern", "setting", "uf_sup_task"),
    AuditSetting(212136, "审计管理", "audit", "setting", ""),
    Info(212137, "信息采编", "info", "setting", "uf_extrapoints_setting"),
    GovernType(212138, "督办类型", "governType", "setting", ""),
    MeetingSetting(212139, "政务会议管理", "meeting", "setting", "uf_govern_meeting_info"),
    CptSetting(212140, "资产管理","cpt","setting",""),
    OnDuty(212141, "值班管理","onduty", "setting","uf_duty_daily_period");


    private String name;

    private String mode;

    private String type;

    private long labelId;//多语言id

    private String table;

    /**
     * Constants built through this constructor keep labelId at 0 and table at null.
     */
    AppSettingEnum(String name, String mode, String type) {
        this.name = name;
        this.mode = mode;
        this.type = type;
    }

    AppSettingEnum(long labelId, String name, String mode, String type, String table) {
        this.name = name;
        this.mode = mode;
        this.type = type;
        this.labelId = labelId;
        this.table = table;
    }

    public long getLabelId() {
        return labelId;
    }

    /**
     * Enum constants are single shared instances, so any setter here changes the value for every
     * caller in the running JVM.
     */
    public void setLabelId(long labelId) {
        this.labelId = labelId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }


    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTable() {
        return table;
    }

    public void setTable(String table) {
        this.table = table;
    }

    /**
     * Returns the first constant, in declaration order, whose display name occurs anywhere inside
     * the argument, so "督查督办设置" yields Setting; returns null when nothing matches and throws
     * NullPointerException on a null argument.
     */
    public static AppSettingEnum getEnum(String name){
        for (AppSettingEnum govern : AppSettingEnum.values()){
            if (name.contains(govern.getName())){
                return govern;
            }
        }
        return null;
    }


}
