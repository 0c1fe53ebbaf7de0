package com.zalmevel.ebuilder.form.client.service.watermark;

/**
 * @className: WatermarkDubboService
 * @description: 水印处理
 */
public interface WatermarkDubboService {

    /**
     * 获取水印配置
     */
    WatermarkConfig getWatermark(GetWatermarkReq req);

}
