/*
 * Pairs each of four data operations with two string codes, read through getDataRightType and
 * getWfRightType. The two codes can differ: CREATE maps "0" to "0", while READ maps "1" to "5".
 */
package com.zalmevel.ebuilder.form.common.entity.data;

import java.io.Serializable;

public enum DataRightEnum implements Serializable {
    CREATE("0","0"),//新建
    READ("1","5"),//查看
    UPDATE("2","6"),//编辑
    DELETE("3","7");//删除

    private String dataRightType;
    private String wfRightType;

    DataRightEnum(String dataRightType, String wfRightType) {
        this.dataRightType = dataRightType;
        this.wfRightType = wfRightType;
    }

    public String getDataRightType() {
        return dataRightType;
    }

    public void setDataRightType(String dataRightType) {
        this.dataRightType = dataRightType;
    }

    public String getWfRightType() {
        return wfRightType;
    }

    public void setWfRightType(String wfRightType) {
        this.wfRightType = wfRightType;
    }
}
