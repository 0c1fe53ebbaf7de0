package com.zalmevel.ebuilder.coms.sdk.core.advice;

import com.zalmevel.ebuilder.coms.sdk.core.dto.config.BaseConfig;
import com.zalmevel.ebuilder.coms.sdk.core.dto.query.FilterTree;
import java.util.List;

/** Converts the search filter trees of a component (answer: the converted trees, keyed like the input). */
public interface FilterTreeConvertAdvice extends Advice {

    /**
     * Answers the converted filter trees, keyed like the filterTrees passed in.
     */
    List<FilterTree> advice(BaseConfig config, List<FilterTree> filterTrees);
}
