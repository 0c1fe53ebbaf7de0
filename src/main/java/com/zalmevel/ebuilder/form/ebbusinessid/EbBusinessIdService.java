package com.zalmevel.ebuilder.form.ebbusinessid;

import com.zalmevel.ebuilder.form.ebbusinessid.entity.EbBusinessIdAlarmVO;
import com.zalmevel.ebuilder.form.ebbusinessid.entity.EbBusinessIdPath;
import com.zalmevel.ebuilder.form.ebbusinessid.entity.EbBusinessIdPathVO;
import com.zalmevel.ebuilder.form.ebbusinessid.entity.EbServiceInfo;
import com.zalmevel.teams.security.user.User;

import java.util.List;

/**
 * The startup check retries addEbBusinessIdPathToDefaultNode only when it throws, so a failure
 * must throw. The controller's default first page is 1.
 */
public interface EbBusinessIdService {

    /**
     * 获取未实现业务ID接口列表
     * @param serviceName 服务名
     * @param currentPage 当前页
     * @param pageSize 每页条数
     * @return 业务列表
     */
    List<EbBusinessIdPath> getInnerEbBusinessIdPath(String serviceName, Integer currentPage, Integer pageSize);

    /**
     * 总条数
     * @return int
     */
    int getEbBusinessIdPathCount(String serviceName);

    /**
     * 分页获取
     * @return List<EbBusinessIdPathVO>
     */
    List<EbBusinessIdPathVO> getEbBusinessIdPath(String serviceName, Integer currentPage, Integer pageSize);

    /**
     * 获取服务列表
     */
    List<EbServiceInfo> getServiceList();

    /**
     * 获取告警数据
     */
    EbBusinessIdAlarmVO getEbBusinessIdAlarm(User user);

    /**
     * 添加数据到本地库
     * @param pathList pathList
     * @param ipAddress ipAddress
     * @param serviceName serviceName
     */
    void addEbBusinessIdPath(List<EbBusinessIdPath> pathList, String ipAddress, String serviceName);

    /**
     * 添加数据到default节点
     * @param pathList pathList
     * @throws RuntimeException 添加失败时抛出异常
     */
    void addEbBusinessIdPathToDefaultNode(List<EbBusinessIdPath> pathList) throws RuntimeException;

    /**
     * 检测ebdf_ebbusinessid_path表是否存在
     * @return boolean
     */
    boolean ebBusinessIdPathDBTableExist();

    /**
     * 清除指定服务的错误缓存
     * @param serviceName serviceName
     */
    void clearCacheError(String serviceName);
}
