/*
 * Lists the post-processing modes an API config can select by integer code, each with a label and
 * the two flags asyncPostProcess and asyncMark.
 */
package com.zalmevel.ebuilder.form.remote.pojo.dto;

import com.zalmevel.ebuilder.form.common.utils.Util;

public enum EBRestApiPostProcessType {

    /**
     * The only constant whose asyncMark is true.
     */
    syncPermission(0, "同步（含权限）", false, true),
    syncMarkAndPermission(1, "同步（含权限、编码）", false, false),
    async(2, "异步", true, false),
    ;

    private Integer type;

    private String desc;

    private boolean asyncPostProcess;

    private boolean asyncMark;

    EBRestApiPostProcessType(Integer type, String desc, boolean asyncPostProcess, boolean asyncMark) {
        this.type = type;
        this.desc = desc;
        this.asyncPostProcess = asyncPostProcess;
        this.asyncMark = asyncMark;
    }

    /**
     * Returns null both when Util.isEmpty judges the input empty and when no constant has that
     * code; e.g. 2 gives async, with asyncPostProcess true and asyncMark false.
     */
    public static EBRestApiPostProcessType getType(Integer type) {
        if (Util.isEmpty(type)) {
            return null;
        }

        for (EBRestApiPostProcessType value : values()) {
            if (Util.equals(type, value.type)) {
                return value;
            }
        }

        return null;
    }

    public Integer getType() {
        return type;
    }

    public String getDesc() {
        return desc;
    }

    public boolean getAsyncPostProcess() {
        return asyncPostProcess;
    }

    public boolean getAsyncMark() {
        return asyncMark;
    }
}
