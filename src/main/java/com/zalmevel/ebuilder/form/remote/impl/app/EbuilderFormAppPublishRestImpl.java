/*
 * Publishes an app's bound ids into a flush context. Link ids are the app's form, list, page and
 * distribute ids, and dataset ids are its form ids. All of them are read through
 * RemoteEBAppInfoServiceImpl and turned into strings before they are added.
 */
package com.zalmevel.ebuilder.form.remote.impl.app;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.ebuilder.coms.ei.api.EBAppPublishRest;
import com.zalmevel.ebuilder.coms.ei.context.EBFlushComponentContext;
import com.zalmevel.ebuilder.form.common.utils.Util;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 应用发布后流转绑定,绑定应用的ID
 */
@Service("ebuilderform_EBAppPublishRest")
public class EbuilderFormAppPublishRestImpl implements EBAppPublishRest {

    @Autowired
    private RemoteEBAppInfoServiceImpl remoteEBAppInfoService;

    /**
     * Form ids end up in both lists, because getBusinessIds puts them first in its own result. The
     * forms are fetched twice, once inside getBusinessIds and once in getObjIdByAppId.
     */
    public WeaResult<EBFlushComponentContext> fillIds(EBFlushComponentContext ebFlushComponentContext) {
        List<Long> businessIds = remoteEBAppInfoService.getBusinessIds(ebFlushComponentContext.getAppId(), ebFlushComponentContext.getTenantKey());
        List<Long> objIds = remoteEBAppInfoService.getObjIdByAppId(ebFlushComponentContext.getAppId(), ebFlushComponentContext.getTenantKey());
        // Ids are turned into strings with Util.null2String because the context takes string ids.
        final List<String> datasetIds = objIds.stream().map(Util::null2String).collect(Collectors.toList());
        final List<String> linkIds = businessIds.stream().map(Util::null2String).collect(Collectors.toList());
        ebFlushComponentContext.addLinkIds(linkIds);
        ebFlushComponentContext.addDatasetIds(datasetIds);
        // Always succeeds here. Any exception from the DAO calls propagates instead of becoming a
        // failed result.
        return WeaResult.success(ebFlushComponentContext);
    }
}
