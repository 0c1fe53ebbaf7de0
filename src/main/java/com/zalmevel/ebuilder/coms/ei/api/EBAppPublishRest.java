package com.zalmevel.ebuilder.coms.ei.api;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.ebuilder.coms.ei.context.EBFlushComponentContext;

/**
 * A service's part in publishing an app: it fills in the ids of its objects that the component refresh
 * of the app needs.
 */
public interface EBAppPublishRest {

    /**
     * Each publishing service adds the ids of its own objects to the context it is given.
     */
    WeaResult<EBFlushComponentContext> fillIds(EBFlushComponentContext context);
}
