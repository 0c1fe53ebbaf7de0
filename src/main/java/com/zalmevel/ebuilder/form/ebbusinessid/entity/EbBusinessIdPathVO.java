/*
 * Turns EbBusinessIdPath records into view objects for display. Properties with matching names are
 * copied across, and the path's reason enum is expanded into its plain reason text and suggestion
 * text.
 */
package com.zalmevel.ebuilder.form.ebbusinessid.entity;

import com.zalmevel.common.base.entity.base.BaseEntity;
import com.zalmevel.datasource.utils.Util;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

import org.springframework.beans.BeanUtils;

@Data
@AllArgsConstructor
@NoArgsConstructor
@EqualsAndHashCode(callSuper = false)
public class EbBusinessIdPathVO extends BaseEntity {

    /**
     * 远程服务名
     */
    private String serviceName;

    /**
     * 接口路径
     */
    private String interfacePath;

    /**
     * 方法名
     */
    private String methodName;

    /**
     * ip地址
     */
    private String ipAddress;

    /**
     * 未找到原因
     */
    private String reason;

    /**
     * 建议
     */
    private String suggest;

    /**
     * Returns a new list with one view per path, in input order, or an empty list when
     * Util.isNotEmpty rejects the input.
     */
    public static List<EbBusinessIdPathVO> parseFormEbBusinessIdPath(List<EbBusinessIdPath> paths) {
        List<EbBusinessIdPathVO> vos = new ArrayList<>();
        if (Util.isNotEmpty(paths)) {
            for (EbBusinessIdPath path : paths) {
                EbBusinessIdPathVO vo = new EbBusinessIdPathVO();
                // Copies properties with matching names and compatible types; reason is filled in
                // separately because the source holds an enum while this class holds a String.
                BeanUtils.copyProperties(path, vo);
                // Each path needs a non-null reason here, or these lines throw
                // NullPointerException.
                vo.setReason(path.getReason().reason);
                vo.setSuggest(path.getReason().suggest);
                vos.add(vo);
            }
        }
        return vos;
    }
}
