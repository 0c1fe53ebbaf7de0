package com.zalmevel.ebuilder.coms.sdk.core.converter;

/**
 * Name under which the converters of the core.converter.impl package know the condition converter
 * extension point; it is {@link com.zalmevel.ebuilder.coms.sdk.core.condition.converter.ConditionConverter}.
 */
public interface ConditionConverter extends com.zalmevel.ebuilder.coms.sdk.core.condition.converter.ConditionConverter {
}
