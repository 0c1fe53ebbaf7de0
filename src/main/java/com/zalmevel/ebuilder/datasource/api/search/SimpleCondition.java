/*
 * Describes one deprecated, serializable filter condition of a form list, made of an id, a type
 * and a value string, with an optional operate and number and date fields. Several getters do not
 * simply return a field but derive their result from value according to type. The date getters
 * split "start~end" text and parse each half with a fixed time of day. The id getters tokenize
 * comma-separated text through the two TokenizerString helpers. Type must be non-null before these
 * derived getters are called, because they call equals on it.
 */
package com.zalmevel.ebuilder.datasource.api.search;

import com.google.common.collect.Sets;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

import org.apache.commons.lang3.StringUtils;

/**
 * 表单列表筛选条件
 *
 */
@Deprecated
public class SimpleCondition implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String type;            // 一般取数据为来源
	private String value;
	private String operate;
	private Date dateStart;
	private Date dateEnd;
	private List valueIds;
	private List<Long> searchIds;

	private String startNumber;
	private String endNumber;
	private String compareNumber;

	private String startDate;
	private String endDate;
	private Boolean relFlag;//用于共享到我子表公式，true:查找在两个子表中都有数据的;false:查找在两个子表中查找一个子表中没数据

	/**
	 * Holds the condition ids whose "array" values getSearchIds parses into Long ids; only
	 * "position" is added.
	 */
	private static Set<String> sets = Sets.newHashSet();
	static {
		sets.add("position");
	}

	public SimpleCondition() {
	}

	public SimpleCondition(String id, String type, String value) {
		this.id = id;
		this.type = type;
		this.value = value;
	}

	public SimpleCondition(String id, String type, String value, String operate) {
		this.id = id;
		this.type = type;
		this.value = value;
		this.operate = operate;
	}


	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	@Override
	public String toString() {
		return "ID = [" + id + "]" + ", TYPE = [" + this.type + "]"
		+ ", VALUE = [" + this.value + "]";
	}

	public String getOperate() {
		return operate;
	}

	public void setOperate(String operate) {
		this.operate = operate;
	}

	/**
	 * Only type "date" with a value containing "~" yields a start, and value must then be
	 * non-null. In "A~B" the start is A, parsed with 00:00:00 added. When there is no "~", the
	 * start part is "all", or the start is empty as in "~B", dateStr stays empty and the parse of
	 * " 00:00:00" fails, so the result is null.
	 */
	public Date getDateStart() {
		String dateStr = "";//出现了只选择了一个日期的情况
		if(this.getType().equals("date")){
			String conditionVal = this.getValue();
			if(conditionVal.contains("~")){
				String conditionVals[]  = conditionVal.split("~");
				if(conditionVals.length > 0 && !"all".equals(conditionVals[0]))
					dateStr = conditionVals[0];
			}
		}
		return getString2Date(dateStr+" 00:00:00","yyyy'-'MM'-'dd' 'HH:mm:ss");
	}

	/**
	 * Creates a new SimpleDateFormat on each call, so no formatter is shared between threads. Any
	 * parse or pattern failure is caught and turned into null rather than thrown.
	 */
	public Date getString2Date(String strDate,String format) {
		Date date = null;
		try {
			date = new SimpleDateFormat(format).parse(strDate);
		} catch (Exception e) {
			date = null;
		}
		return date;
	}

	/**
	 * Works like getDateStart on the part after "~", with 23:59:59 added. For "A~", split drops
	 * the trailing empty string and leaves a length of 1, so the end is null.
	 */
	public Date getDateEnd() {
		String dateStr = "";//出现了只选择了一个日期的情况
		if(this.getType().equals("date")){
			String conditionVal = this.getValue();
			if(conditionVal.contains("~")){
				String conditionVals[]  = conditionVal.split("~");
				if(conditionVals.length > 1 && !"all".equals(conditionVals[1]))
					dateStr = conditionVals[1];
			}
		}
		return getString2Date(dateStr+" 23:59:59","yyyy'-'MM'-'dd' 'HH:mm:ss");
	}

	/**
	 * For type "array", value is tokenized again on every call and the result replaces valueIds.
	 * Empty tokens are skipped, so "a,,b" gives ["a","b"]. For any other type, it returns whatever
	 * setValueIds last stored.
	 */
	public List<String> getValueIds() {
		if(this.getType().equals("array")){
			String conditionVal = this.getValue();
			this.valueIds = TokenizerString(conditionVal, ",",false);
		}
		return this.valueIds;
	}

	/**
	 * Parses only when type is "array" and the id is in sets; otherwise it returns the last stored
	 * list. "12,34" gives [12, 34]. A token that Long.valueOf rejects, such as " 12" with its
	 * leading space, throws NumberFormatException.
	 */
	public List<Long> getSearchIds() {
		if(this.getType().equals("array") && sets.contains(this.getId())){
			String conditionVal = this.getValue();
			this.searchIds = TokenizerString2(conditionVal, ",",false);
		}
		return this.searchIds;
	}

	public void setSearchIds(List<Long> searchIds) {
		this.searchIds = searchIds;
	}

	/**
	 * A null string becomes empty and yields an empty list. A null delimiter becomes "", so a
	 * non-empty string comes back as a single token. With returndim true, each delimiter character
	 * is also returned as its own token.
	 */
	public ArrayList TokenizerString(String str, String dim, boolean returndim){
		str = StringUtils.defaultString(str);
		dim = StringUtils.defaultString(dim);
		ArrayList strlist = new ArrayList();
		StringTokenizer strtoken = new StringTokenizer(str, dim, returndim);
		while(strtoken.hasMoreTokens())
			strlist.add(strtoken.nextToken());
		return strlist;
	}
	/**
	 * Same tokenizing as TokenizerString, but each token goes through Long.valueOf, so returndim
	 * true makes the delimiter tokens themselves fail to parse.
	 */
	public List<Long> TokenizerString2(String str, String dim, boolean returndim){
		str = StringUtils.defaultString(str);
		dim = StringUtils.defaultString(dim);
		List<Long> strlist = new ArrayList<Long>();
		StringTokenizer strtoken = new StringTokenizer(str, dim, returndim);
		while(strtoken.hasMoreTokens())
			strlist.add(Long.valueOf(strtoken.nextToken()));
		return strlist;
	}

	public String getStartNumber() {
		return startNumber;
	}

	public void setStartNumber(String startNumber) {
		this.startNumber = startNumber;
	}

	public String getEndNumber() {
		return endNumber;
	}

	public void setEndNumber(String endNumber) {
		this.endNumber = endNumber;
	}
	public String getCompareNumber() {
		return compareNumber;
	}

	public void setCompareNumber(String compareNumber) {
		this.compareNumber = compareNumber;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setDateStart(Date dateStart) {
		this.dateStart = dateStart;
	}

	public void setDateEnd(Date dateEnd) {
		this.dateEnd = dateEnd;
	}

	public void setValueIds(List valueIds) {
		this.valueIds = valueIds;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public Boolean getRelFlag() {
		return relFlag;
	}

	public void setRelFlag(Boolean relFlag) {
		this.relFlag = relFlag;
	}
	
}
