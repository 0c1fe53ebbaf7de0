/*
 * Exposes workflow-runtime operations as static methods that each ignore every argument except
 * ebbusinessid and return it converted to a string through Util.null2String. No method reads its
 * map, list or user arguments, and the class keeps no fields, so results differ between calls only
 * through ebbusinessid.
 */
package com.zalmevel.ebuilder.parameterassist.ebuilder.form.client.service.emobile;

import com.zalmevel.ebuilder.form.common.utils.Util;

import java.util.List;
import java.util.Map;

/**
 * 流程相关
 *
 */
public class EbWorkflowRuntimeService {

    /**
     * 获取浏览按钮全量数据
     *
     * @return
     */
    public static String getPathBrowserData(long ebbusinessid, Map<String, Object> params) {
        // The params map is never read, so a null or empty map has no effect on the result.
        return Util.null2String(ebbusinessid);
    }

    /**
     * 判断浏览按钮数据是否被变更
     *
     * @return
     */
    public static String getPathTotal(long ebbusinessid, Map<String, Object> param) {
        return Util.null2String(ebbusinessid);
    }

    /**
     * 根据表单字段表，值id获取对应的数据
     *
     * @return
     */

    public static String getPathMultBrowserDestData(long ebbusinessid, Map<String, Object> param) {
        return Util.null2String(ebbusinessid);
    }

    /**
     * 默认获取浏览按钮的内容
     *
     * @return
     */
    public static String pathBrowserAutoComplete(long ebbusinessid, Map<String, Object> param) {
        return Util.null2String(ebbusinessid);
    }

    /**
     * 节点指定工作流选择框自动补全
     *
     * @return
     */
    public static String pathNodeBrowserAutoComplete(long ebbusinessid, Map<String, Object> param) {
        return Util.null2String(ebbusinessid);
    }

    /**
     * 获取节点指定工作流浏览按钮全量数据
     *
     * @param param
     * @return
     */
    public static String getPathNodeBrowserData(long ebbusinessid, Map<String, Object> param) {
        return Util.null2String(ebbusinessid);
    }


    /**
     * 获取用户可以创建并查看的工作流列表
     *
     * @return
     */
    public static String getCreateWorkflowExcludeListByUserId(long ebbusinessid, long currentUser, int belongType, Map<String, Object> param) {
        // currentUser, belongType and param are not read, so different users are not told apart in
        // the returned string.
        return Util.null2String(ebbusinessid);
    }

    /**
     * 根据分类id获取工作流信息
     *
     * @return
     */
    public static String getWfpTypeInfoByIds(long ebbusinessid, List<Long> idList, long userId) {
        // idList is never touched, so a null or empty list still returns the ebbusinessid string.
        return Util.null2String(ebbusinessid);
    }
}
