package com.zalmevel.ebuilder.coms.ei.remote;

import com.zalmevel.ebuilder.coms.ei.context.EBFlushComponentContext;

/** Publishing of e-builder applications. */
public interface EbPublishServiceRemote {

    /** The context with the dataset ids and link ids of its application filled in. */
    EBFlushComponentContext fillIds(EBFlushComponentContext context);
}
