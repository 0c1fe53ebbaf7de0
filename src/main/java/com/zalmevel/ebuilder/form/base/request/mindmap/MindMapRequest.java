package com.zalmevel.ebuilder.form.base.request.mindmap;

/**
 *  脑图配置的请求体
 *
 */
public class MindMapRequest {
}
