/*
 * A BI chat reply built on ChatMessage that holds its request, kept out of Jackson output, and the
 * datasets it selected.
 */
package com.zalmevel.ebuilder.form.entity.ai;

import com.fasterxml.jackson.annotation.JsonIgnore;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.util.List;

@Data
@EqualsAndHashCode(callSuper = true)
public class ChatBIMessageResponse extends ChatMessage{
    /**
     * 此次请求
     */
    @JsonIgnore
    private ChatBIMessageRequest chatMessageRequest;
    private List<DataSetInfo> selectDataSetInfo;

}
