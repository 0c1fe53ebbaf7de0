/*
 * Mutable holder linking an app id and name and an ietype to a string-to-string segment map, a
 * group key and a segment mark, with plain accessors.
 */
package com.zalmevel.ebuilder.common.packing.dto;

import java.util.Map;

public class PackingSegmentDetail {

    /**
     * appId is a Long object and stays null until set.
     */
    private Long appId;
    private String appName;
    private String ietype;
    private Map<String,String> segmentMap;
    private String publishkitGroupKey;
    private String segMark;

    public Long getAppId() {
        return appId;
    }

    public void setAppId(Long appId) {
        this.appId = appId;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getIetype() {
        return ietype;
    }

    public void setIetype(String ietype) {
        this.ietype = ietype;
    }

    public Map<String, String> getSegmentMap() {
        return segmentMap;
    }

    /**
     * Stores the caller's map reference, not a copy, so later changes to that map show through
     * getSegmentMap; null is accepted.
     */
    public void setSegmentMap(Map<String, String> segmentMap) {
        this.segmentMap = segmentMap;
    }

    public String getPublishkitGroupKey() {
        return publishkitGroupKey;
    }

    public void setPublishkitGroupKey(String publishkitGroupKey) {
        this.publishkitGroupKey = publishkitGroupKey;
    }

    public String getSegMark() {
        return segMark;
    }

    public void setSegMark(String segMark) {
        this.segMark = segMark;
    }
}
