/*
 * Fallback WatermarkDubboService that logs a warning describing the request and returns a
 * WatermarkConfig built by its no-arg constructor.
 */
package com.zalmevel.ebuilder.form.client.service.watermark;

import com.zalmevel.ebuilder.form.common.utils.Util;

import lombok.extern.slf4j.Slf4j;

/**
 * @className: DefaultWatermarkDubboServiceImpl
 * @packageName: com.zalmevel.ebuilder.form.client.service.watermark
 * @description: 水印处理的默认实现
 */
@Slf4j
public class DefaultWatermarkDubboServiceImpl implements WatermarkDubboService {
    @Override
    public WatermarkConfig getWatermark(GetWatermarkReq req) {
        // toString is called only when Util.isNull reports the request is not null; otherwise the
        // fixed text req is null is logged.
        log.warn("WatermarkDubboService getWatermark invoke DefaultWatermarkDubboServiceImpl!!! req: {}", Util.isNull(req) ? "req is null" : req.toString());
        // The type is left null, and the text and image parts keep their field-initializer
        // defaults.
        return new WatermarkConfig();
    }
}
