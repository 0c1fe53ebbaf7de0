/*
 * Supplies a no-op conflict handler: every method it overrides reports success carrying false,
 * null or a new empty list, so its analyses report no conflict records. The remaining interface
 * methods are inherited from ConflictRecordHandleAbstract.
 */
package com.zalmevel.ebuilder.common.installer.conflict.conflictrecord;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.ebuilder.common.installer.conflict.bean.EbInstallConflictRecord;
import com.zalmevel.ebuilder.common.installer.conflict.context.EbEiCusConflictContext;
import com.zalmevel.ebuilder.common.installer.conflict.context.EbEiCusDeleteConflictContext;
import com.zalmevel.ebuilder.common.installer.conflict.context.EbEiCusInsertConflictContext;
import com.zalmevel.ebuilder.common.installer.conflict.context.EbEiCusUpdateConflictContext;

import java.util.ArrayList;
import java.util.List;

public class DefaultConflictRecordHandle extends ConflictRecordHandleAbstract {

    @Override
    public WeaResult<Boolean> preAnalysis(EbEiCusConflictContext eiCusConflictContext) {
        // Success carrying false, so a caller that checks only the success state sees no error.
        return WeaResult.success(false);
    }

    @Override
    public WeaResult<Boolean> preCusData(EbEiCusConflictContext eiCusConflictContext) {
        return WeaResult.success(false);
    }

    @Override
    public WeaResult<String> preAnalysisAuth(EbEiCusConflictContext eiCusConflictContext) {
        // A successful result whose payload is null, so callers must handle a null String.
        return WeaResult.success(null);
    }

    @Override
    public WeaResult<List<EbInstallConflictRecord>> insertAnalysis(EbEiCusInsertConflictContext insertConflictContext) {
        // A new list is built on each call, so a caller that adds to it does not affect other
        // results.
        return WeaResult.success(new ArrayList<>());
    }

    @Override
    public WeaResult<List<EbInstallConflictRecord>> deleteAnalysis(EbEiCusDeleteConflictContext deleteConflictContext) {
        return WeaResult.success(new ArrayList<>());
    }

    @Override
    public WeaResult<List<EbInstallConflictRecord>> updateAnalysis(EbEiCusUpdateConflictContext updateConflictContext) {
        return WeaResult.success(new ArrayList<>());
    }

    @Override
    public WeaResult<String> afterAnalysis(EbEiCusConflictContext eiCusConflictContext) {
        // Returns the same null payload as preAnalysisAuth.
        return WeaResult.success(null);
    }
}
