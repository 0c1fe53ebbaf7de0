package com.zalmevel.ebuilder.form.fieldinterface.bean;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import lombok.Data;

/**
 * A file or image value of a field as the front end shows it.
 */
@Data
public class FileFieldSpan {
    private String src;

    private String fileExtendName;

    private String downloadSrc;

    private String id;

    private String type;

    private String name;

    public JSONObject toJSONObject() {
        // fastjson turns a bean into a JSONObject, so this cast holds.
        return (JSONObject) JSON.toJSON(this);
    }
}
