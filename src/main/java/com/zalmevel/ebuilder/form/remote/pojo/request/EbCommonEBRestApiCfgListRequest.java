/*
 * Holds the paging and filter parameters of a list query over interface configurations. The type
 * setters take text codes and turn them into typed values through each type's get lookup. The
 * paging getters that take arguments add fallbacks and a ceiling to the raw page strings.
 */
package com.zalmevel.ebuilder.form.remote.pojo.request;

import com.zalmevel.common.ln.util.Util;
import com.zalmevel.ebuilder.form.remote.entity.EbCommonEBRestInterfaceType;
import com.zalmevel.ebuilder.form.remote.entity.EbCommonEBRestSearchType;

import java.io.Serializable;

public class EbCommonEBRestApiCfgListRequest implements Serializable {
	private String appid;
    private EbCommonEBRestInterfaceType ebCommoninterfaceType;
    private String searchCondition;
    private EbCommonEBRestSearchType ebCommonsearchType;
    private String pageNo;
    private String pageSize;

    public String getAppid() {
		return appid;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public EbCommonEBRestInterfaceType getInterfaceType() {
        return ebCommoninterfaceType;
    }

    public void setInterfaceType(String interfaceType) {
        this.ebCommoninterfaceType = EbCommonEBRestInterfaceType.get(interfaceType);
    }

    public String getSearchCondition() {
        return searchCondition;
    }

    public void setSearchCondition(String searchCondition) {
        this.searchCondition = searchCondition;
    }

    public EbCommonEBRestSearchType getSearchType() {
        return ebCommonsearchType;
    }

    public void setSearchType(String searchType) {
        this.ebCommonsearchType = EbCommonEBRestSearchType.get(searchType);
    }

    public String getPageNo() {
        return pageNo;
    }
    
    /**
     * Keeps the stored page number only when it is non-null and Util.getIntValue gives 0 or more
     * for it; otherwise def is returned unchecked, e.g. null with def "1" yields "1".
     */
    public String getPageNo(String def) {
        return pageNo!=null && Util.getIntValue(pageNo)>=0 ? pageNo : def;
    }

    public void setPageNo(String pageNo) {
        this.pageNo = pageNo;
    }

    public String getPageSize() {
        return pageSize;
    }

    /**
     * Uses def when no size was set, then caps that choice at max by comparing Util.getIntValue
     * results; e.g. "500" with max "100" returns "100" when these convert to 500 and 100.
     */
    public String getPageSize(String def, String max) {
    	String tempPageSize = this.pageSize==null ? def : pageSize;
    	return Util.getIntValue(tempPageSize)>Util.getIntValue(max) ? max : tempPageSize;
    }

    public void setPageSize(String pageSize) {
        this.pageSize = pageSize;
    }
}
