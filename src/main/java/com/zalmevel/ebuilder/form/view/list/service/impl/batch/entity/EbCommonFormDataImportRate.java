package com.zalmevel.ebuilder.form.view.list.service.impl.batch.entity;

import com.zalmevel.common.batch.entity.BatchDocumentMessage;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 导入进度信息
 *
 */

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class EbCommonFormDataImportRate {
    /**
     * 批量通用异步批处理消息
     */
    private BatchDocumentMessage message;
    
    /**
     * 该次数据导入的唯一值
     */
    private String rateKey;
    
    /**
     * 是否完成
     */
    private boolean finishImportData;
    
    /**
     * 处理的百分比
     */
    private BigDecimal formDataRatePercent;
    
    /**
     * 总共的批次大小=总数据/增量大小
     */
    private int cycleSize;
    
    /**
     * 剩余多少需要处理的进度
     */
    private BigDecimal surplusRate;
    
    /**
     * 当前进度人是谁
     */
    private SimpleEmployee user;
    
}
