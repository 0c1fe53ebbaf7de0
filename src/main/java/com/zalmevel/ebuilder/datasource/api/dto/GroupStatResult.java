/*
 * Carries grouped statistics as a list of rows, each a map from string keys to values; when the
 * list is null, Jackson leaves groupDatas out.
 */
package com.zalmevel.ebuilder.datasource.api.dto;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class GroupStatResult implements Serializable {
	private List<Map<String, Object>> groupDatas;

	public List<Map<String, Object>> getGroupDatas() {
		return groupDatas;
	}

	public void setGroupDatas(List<Map<String, Object>> groupDatas) {
		this.groupDatas = groupDatas;
	}

}
