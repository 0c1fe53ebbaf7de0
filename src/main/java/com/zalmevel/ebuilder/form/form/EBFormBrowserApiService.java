package com.zalmevel.ebuilder.form.form;

import com.zalmevel.common.form.browser.FdBrowserDataDto;
import com.zalmevel.common.form.browser.data.FormBrowserEntityDto;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Browser (picker) data of form fields: the entries a browser field shows for its values.
 */
public interface EBFormBrowserApiService {

    List<FormBrowserEntityDto> listBrowserDataByDto(FdBrowserDataDto browserDataDto, SimpleEmployee user);

    /**
     * The browser entries of several requests, by request key (the row id, else the field id).
     */
    Map<String, List<FormBrowserEntityDto>> queryBrowserDataByList(List<FdBrowserDataDto> browserDataDtos, SimpleEmployee user);

    /**
     * The browser entries of the requests of several rows: by row key, the entries of that row's
     * requests by request key. A row without requests gets an empty map.
     */
    default Map<String, Map<String, List<FormBrowserEntityDto>>> queryBrowserDataByList(Map<String, List<FdBrowserDataDto>> browserDataDtosByRow, SimpleEmployee user) {
        // LinkedHashMap keeps the rows in the order the given map iterates them.
        Map<String, Map<String, List<FormBrowserEntityDto>>> result = new LinkedHashMap<>();
        if (browserDataDtosByRow == null) {
            return result;
        }
        browserDataDtosByRow.forEach((row, dtos) -> {
            // A row with no requests skips the query, and a null answer becomes an empty map, so
            // every row key of the input is in the result.
            Map<String, List<FormBrowserEntityDto>> entries = dtos == null || dtos.isEmpty() ? null : queryBrowserDataByList(dtos, user);
            result.put(row, entries == null ? new LinkedHashMap<>() : entries);
        });
        return result;
    }
}
