/*
 * Names the kinds of id that scope a cache key; CacheKeyPrefixEnum tags each of its prefixes with
 * one of these kinds.
 */
package com.zalmevel.ebuilder.form.base.contants;

@Deprecated
public enum CacheKeyDataEnum {
    appId, objId, listId, formId, compId, other
}
