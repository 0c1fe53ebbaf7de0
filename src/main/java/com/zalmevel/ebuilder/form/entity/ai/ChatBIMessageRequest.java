/*
 * A BI chat request: the inherited message fields plus the chosen datasets and analysis options.
 */
package com.zalmevel.ebuilder.form.entity.ai;

import lombok.Data;
import lombok.EqualsAndHashCode;

import java.util.List;

@EqualsAndHashCode(callSuper = true)
@Data
public class ChatBIMessageRequest extends ChatMessageRequest implements ChatRequestAbility{
    /**
     * 当前选中的数据集
     */
    private List<DataSetInfo> currentDataSets;
    /**
     * 是否取数后再分析 0-不分析 1-分析
     */
    private int isAnalysisData;
    /**
     * 数据集是否有变更
     */
    private boolean changeDataSet;
    /**
     * 对应上次回答id
     */
    private String dataMsgId;
}
