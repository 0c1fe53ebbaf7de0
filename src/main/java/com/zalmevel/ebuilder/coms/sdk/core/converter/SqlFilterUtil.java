package com.zalmevel.ebuilder.coms.sdk.core.converter;

/**
 * Name under which the core.converter package reaches the SQL / http filter helpers; they stand in
 * {@link com.zalmevel.ebuilder.coms.sdk.core.condition.converter.util.SqlFilterUtil}.
 */
public class SqlFilterUtil extends com.zalmevel.ebuilder.coms.sdk.core.condition.converter.util.SqlFilterUtil {
}
