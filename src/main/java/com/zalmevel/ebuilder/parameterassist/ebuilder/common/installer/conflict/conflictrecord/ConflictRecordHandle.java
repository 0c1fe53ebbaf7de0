/*
 * Each static method reads the target import id from the conflict context it is given and returns
 * it unchanged when StringUtils.isNotBlank accepts it, otherwise the value of
 * EBBusinessUtil.getDefaultBusinessId(). The generic methods take EbEiCusConflictContext, while
 * the insert, delete and update pairs take their own context types. No method keeps state, so they
 * may be called in any order.
 */
package com.zalmevel.ebuilder.parameterassist.ebuilder.common.installer.conflict.conflictrecord;

import com.zalmevel.ebuilder.common.installer.conflict.context.EbEiCusConflictContext;
import com.zalmevel.ebuilder.common.installer.conflict.context.EbEiCusDeleteConflictContext;
import com.zalmevel.ebuilder.common.installer.conflict.context.EbEiCusInsertConflictContext;
import com.zalmevel.ebuilder.common.installer.conflict.context.EbEiCusUpdateConflictContext;
import com.zalmevel.ebuilder.common.util.EBBusinessUtil;
import com.zalmevel.mc.util.StringUtils;

public class ConflictRecordHandle {


  /**
   * A null context throws NullPointerException at the getter, before the fallback is reached; only
   * the id itself may be blank.
   */
  public static String preConflict(EbEiCusConflictContext eiCusConflictContext) {
    String targetImportId = eiCusConflictContext.getTargetImportId();
    return StringUtils.isNotBlank(targetImportId) ? targetImportId : EBBusinessUtil.getDefaultBusinessId();
  }

  public static String preAnalysis(EbEiCusConflictContext eiCusConflictContext) {
    String targetImportId = eiCusConflictContext.getTargetImportId();
    return StringUtils.isNotBlank(targetImportId) ? targetImportId : EBBusinessUtil.getDefaultBusinessId();
  }

  /**
   * Nothing is written to the context here; the result is derived exactly as in preConflict.
   */
  public static String setCusData(EbEiCusConflictContext eiCusConflictContext) {
    String targetImportId = eiCusConflictContext.getTargetImportId();
    return StringUtils.isNotBlank(targetImportId) ? targetImportId : EBBusinessUtil.getDefaultBusinessId();
  }

  public static String preCusData(EbEiCusConflictContext eiCusConflictContext) {
    String targetImportId = eiCusConflictContext.getTargetImportId();
    return StringUtils.isNotBlank(targetImportId) ? targetImportId : EBBusinessUtil.getDefaultBusinessId();
  }
  /**
   * The auth variants apply the same rule: a non-blank id comes back as is, while a blank id
   * yields the default business id.
   */
  public static String preConflictAuth(EbEiCusConflictContext eiCusConflictContext) {
    String targetImportId = eiCusConflictContext.getTargetImportId();
    return StringUtils.isNotBlank(targetImportId) ? targetImportId : EBBusinessUtil.getDefaultBusinessId();
  }

  public static String preAnalysisAuth(EbEiCusConflictContext eiCusConflictContext) {
    String targetImportId = eiCusConflictContext.getTargetImportId();
    return StringUtils.isNotBlank(targetImportId) ? targetImportId : EBBusinessUtil.getDefaultBusinessId();
  }

  /**
   * 冲突记录
   * @param batchInsertConflictContext
   */
  public static String batchInsertAnalysis(EbEiCusInsertConflictContext batchInsertConflictContext) {
    // The batch and single insert variants resolve the id identically, so the batch prefix does
    // not change the result.
    String targetImportId = batchInsertConflictContext.getTargetImportId();
    return StringUtils.isNotBlank(targetImportId) ? targetImportId : EBBusinessUtil.getDefaultBusinessId();
  }
  public static String insertAnalysis(EbEiCusInsertConflictContext insertConflictContext) {
    String targetImportId = insertConflictContext.getTargetImportId();
    return StringUtils.isNotBlank(targetImportId) ? targetImportId : EBBusinessUtil.getDefaultBusinessId();
  }

  /**
   * Delete contexts follow the same rule, and the batch and single variants return the same value
   * for the same context.
   */
  public static String batchDeleteAnalysis(EbEiCusDeleteConflictContext batchDeleteConflictContext) {
    String targetImportId = batchDeleteConflictContext.getTargetImportId();
    return StringUtils.isNotBlank(targetImportId) ? targetImportId : EBBusinessUtil.getDefaultBusinessId();
  }
  public static String deleteAnalysis(EbEiCusDeleteConflictContext deleteConflictContext) {
    String targetImportId = deleteConflictContext.getTargetImportId();
    return StringUtils.isNotBlank(targetImportId) ? targetImportId : EBBusinessUtil.getDefaultBusinessId();
  }

  /**
   * Update contexts likewise resolve to the target import id or the default business id, batch or
   * not.
   */
  public static String batchUpdateAnalysis(EbEiCusUpdateConflictContext batchUpdateConflictContext) {
    String targetImportId = batchUpdateConflictContext.getTargetImportId();
    return StringUtils.isNotBlank(targetImportId) ? targetImportId : EBBusinessUtil.getDefaultBusinessId();
  }
  public static String updateAnalysis(EbEiCusUpdateConflictContext updateConflictContext) {
    String targetImportId = updateConflictContext.getTargetImportId();
    return StringUtils.isNotBlank(targetImportId) ? targetImportId : EBBusinessUtil.getDefaultBusinessId();
  }
  
}
