/*
 * Request body wrapping the list of message-push settings to save.
 */
package com.zalmevel.ebuilder.form.apprun.request;

import java.util.List;

/**
 * 消息推送方案保存请求
 *
 */
public class EbuilderAuthFlowMessageSetRequest {

    /**
     * Null until setDatas is called; the getter returns that same list instance, not a copy.
     */
    List<EbuilderAuthFlowMessageSetVo> datas;

    public List<EbuilderAuthFlowMessageSetVo> getDatas() {
        return datas;
    }

    public void setDatas(List<EbuilderAuthFlowMessageSetVo> datas) {
        this.datas = datas;
    }
}
