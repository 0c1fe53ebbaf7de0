package com.zalmevel.ebuilder.form.ebbusinessid;

import com.zalmevel.common.component.table.page.Page;
import com.zalmevel.ebuilder.form.ebbusinessid.entity.EbBusinessIdPath;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface EbBusinessIdDao {

    /**
     * 获取ebBusinessId 未实现列表
     */
    List<EbBusinessIdPath> getEbBusinessIdPath(Page page, String serviceName);

    /**
     * 添加ebBusinessId 未实现列表
     * @param ebBusinessIdPath ebBusinessIdPath
     */
    void addEbBusinessIdPath(EbBusinessIdPath ebBusinessIdPath);

    /**
     * 删除ebBusinessId 未实现列表
     * @param serviceName serviceName
     * @param ip ipAddress
     */
    void deleteEbBusinessIdPath(String serviceName, String ip);

    /**
     * 条数
     * @return int
     */
    int getEbBusinessIdPathDBTableNum();

    /**
     * 获取总数
     */
    int getEbBusinessIdPathCount(String serviceName);
}
