/*
 * Holds two maps produced by table creation: one from old table names to new table names, typed as
 * plain Objects, and one from each new table name to a list of string-to-string maps, which the
 * name ties to its indexes.
 */
package com.zalmevel.ebuilder.form.installer.entity;

import java.util.List;
import java.util.Map;

public class CreateTableResult {
	Map<Object, Object> oldTableNameToNewTableNameMap;
	Map<String, List<Map<String, String>>> newTableNameToIndexMap;
	public Map<Object,Object> getOldTableNameToNewTableNameMap() {
		return oldTableNameToNewTableNameMap;
	}
	public void setOldTableNameToNewTableNameMap(Map<Object,Object> oldTableNameToNewTableNameMap) {
		this.oldTableNameToNewTableNameMap = oldTableNameToNewTableNameMap;
	}
	public Map<String, List<Map<String, String>>> getNewTableNameToIndexMap() {
		return newTableNameToIndexMap;
	}
	public void setNewTableNameToIndexMap(Map<String, List<Map<String, String>>> newTableNameToIndexMap) {
		this.newTableNameToIndexMap = newTableNameToIndexMap;
	}
	
}
