/*
 * Maps attachment formats to integer codes 1 to 3 and back, and lists those codes as strings with
 * base64 optional.
 */
package com.zalmevel.ebuilder.form.remote.pojo.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * <pre>
 *    附件类型（文件Id形式、url地址、base64）
 * </pre>
 */
@SuppressWarnings("AlibabaEnumConstantsMustHaveComment")
public enum EBRestApiFileType implements Serializable {
    fileId(1), url(2), base64(3);

    private Integer type;

    EBRestApiFileType() {
    }

    EBRestApiFileType(Integer type) {
        this.type = type;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    /**
     * Compares by Integer.equals in declaration order, so null or an unknown code such as 7 falls
     * back to fileId instead of null.
     */
    public static EBRestApiFileType fromType(Integer type) {
        for (EBRestApiFileType item : values()) {
            if (item.getType().equals(type)) {
                return item;
            }
        }
        return fileId;
    }

    /**
     * 获取全部的文件类型接口
     * @return
     */
    public static List<String> getAllFileType() {
        // Passes false, giving ["1", "2"].
        return getFileType(false);
    }

    /**
     * 获取文件类型接口
     * @return
     */
    public static List<String> getFileType(boolean enableFileBase64) {
        EBRestApiFileType[] values = values();
        List<String> fileType = new ArrayList<>(values.length);
        for (EBRestApiFileType value : values) {
            // With the flag true the result is ["1", "2", "3"], in declaration order.
            if (value == EBRestApiFileType.base64 && !enableFileBase64) {
                continue;
            }
            fileType.add(value.getType().toString());
        }
        return fileType;
    }
}
