/*
 * Declares a lookup of main fields for a virtual form by object, list id and list type, returned
 * as a String-keyed map; the second overload adds an Integer type.
 */
package com.zalmevel.ebuilder.form.view.list.service;

import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.Map;

public interface EbCommonListVirtualFormService {

    Map<String, Object> getVirtualFormMainFieldsByObjId(Long objId, Long listId, String listType, SimpleEmployee employee);

    Map<String, Object> getVirtualFormMainFieldsByObjId(Long objId, Long listId, String listType, SimpleEmployee employee, Integer type);
}
