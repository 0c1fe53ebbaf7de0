/*
 * Declares two lookups that return a string-to-string map for an object id and list id, one also
 * taking a search dto.
 */
package com.zalmevel.ebuilder.form.base.service.impl.impExp;

import com.zalmevel.ebuilder.form.thirdparty.TPSearchDto;

import java.util.Map;

import org.springframework.stereotype.Service;

@Service
public interface ListUtilBaseService {

    Map<String, String> getDetailFormNameMap(Long objId, String listId);
    Map<String, String> getDetailFormNameMap(Long objId, String listId, TPSearchDto searchDto);

}
