/*
 * Declares the hooks a conflict handler provides for installer conflict analysis: preparation and
 * auth steps, analysis of insert, delete and update contexts in single and batch forms, and a
 * closing step. Every method wraps its outcome in a WeaResult. The single analyses return
 * EbInstallConflictRecord lists and the batch analyses return EbInstallConflictDetail lists.
 */
package com.zalmevel.ebuilder.common.installer.conflict.conflictrecord;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.ebuilder.common.installer.conflict.bean.EbInstallConflictDetail;
import com.zalmevel.ebuilder.common.installer.conflict.bean.EbInstallConflictRecord;
import com.zalmevel.ebuilder.common.installer.conflict.context.EbEiCusConflictContext;
import com.zalmevel.ebuilder.common.installer.conflict.context.EbEiCusDeleteConflictContext;
import com.zalmevel.ebuilder.common.installer.conflict.context.EbEiCusInsertConflictContext;
import com.zalmevel.ebuilder.common.installer.conflict.context.EbEiCusUpdateConflictContext;

import java.util.List;

public interface ConflictRecordHandle {
    WeaResult<Boolean> preConflict(EbEiCusConflictContext eiCusConflictContext);

    WeaResult<Boolean> preAnalysis(EbEiCusConflictContext eiCusConflictContext);

    WeaResult<Boolean> setCusData(EbEiCusConflictContext eiCusConflictContext);

    WeaResult<Boolean> preCusData(EbEiCusConflictContext eiCusConflictContext);

    WeaResult<Boolean> preConflictAuth(EbEiCusConflictContext eiCusConflictContext);

    /**
     * Unlike the other pre-steps, this returns a String payload rather than a Boolean flag.
     */
    WeaResult<String> preAnalysisAuth(EbEiCusConflictContext eiCusConflictContext);

    /**
     * The batch variants take the same typed contexts as their single counterparts but yield
     * EbInstallConflictDetail items instead of records.
     */
    WeaResult<List<EbInstallConflictDetail>> batchInsertAnalysis(EbEiCusInsertConflictContext insertConflictContext);

    WeaResult<List<EbInstallConflictRecord>> insertAnalysis(EbEiCusInsertConflictContext insertConflictContext);

    WeaResult<List<EbInstallConflictDetail>> batchDeleteAnalysis(EbEiCusDeleteConflictContext deleteConflictContext);

    /**
     * 删除冲突.
     * @param deleteConflictContext 操作上下文
     * @return 冲突数据
     */
    WeaResult<List<EbInstallConflictRecord>> deleteAnalysis(EbEiCusDeleteConflictContext deleteConflictContext);


    WeaResult<List<EbInstallConflictDetail>> batchUpdateAnalysis(EbEiCusUpdateConflictContext updateConflictContext);

    /**
     * 更新冲突.
     * @param updateConflictContext 更新冲突上下文.
     * @return 冲突数据
     */
    WeaResult<List<EbInstallConflictRecord>> updateAnalysis(EbEiCusUpdateConflictContext updateConflictContext);

    /**
     * Takes a list of base contexts rather than one typed insert, delete or update context.
     */
    WeaResult<List<EbInstallConflictDetail>> batchAnalysis(List<EbEiCusConflictContext> conflictContextList);

    /**
     * The closing step also reports a String payload rather than a Boolean.
     */
    WeaResult<String> afterAnalysis(EbEiCusConflictContext eiCusConflictContext);
}
