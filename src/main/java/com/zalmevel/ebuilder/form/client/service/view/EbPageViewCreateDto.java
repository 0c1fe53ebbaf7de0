package com.zalmevel.ebuilder.form.client.service.view;

import com.zalmevel.ebuilder.common.module.app.enums.TerminalType;
import lombok.Data;

import java.io.Serializable;
import java.util.List;

/**
 * 新建视图页面参数体
 *
 */
@Data
public class EbPageViewCreateDto implements Serializable {


    /**
     * 页面id
     */
    private Long pageId;

    /**
     * 应用id
     */
    private Long appId;

    /**
     * 页面名称
     */
    private String name;

    /**
     * 页面名称标签id
     */
    private Long nameLabelId;


    /**
     * 客户端类型列表
     */
    private List<TerminalType> terminalTypeList;

    /**
     * 客户端类型
     */
    private TerminalType terminalType;

    /**
     * 自定义参数
     */
    private PageCreateCustomParams customParams;
}
