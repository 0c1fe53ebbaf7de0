package com.zalmevel.ebuilder.form.client.service.watermark;

import com.zalmevel.common.i18n.label.SystemEnv;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

import java.io.Serializable;

/**
 * @className: WatermarkConfig
 * @packageName: com.zalmevel.ebuilder.form.client.service.watermark
 * @description: 水印配置
 */
@AllArgsConstructor
@NoArgsConstructor
@Data
@Builder
@ToString
public class WatermarkConfig implements Serializable {
    /**
     * 配置类型
     */
    private String type;

    /**
     * 文字水印配置
     */
    private TextWatermark textWatermark = new TextWatermark();

    /**
     * 图片水印配置
     */
    private ImageWatermark imageWatermark = new ImageWatermark();

    /**
     * 图片水印配置
     */
    @AllArgsConstructor
    @NoArgsConstructor
    @Data
    @Builder
    @ToString
    public static class ImageWatermark implements Serializable{

        /**
         * 透明度，默认0.5f
         */
        private float transparent = 0.5f;
        /**
         * 旋转角度,
         */
        private Integer rotate = 45;

        /**
         * 图片文件ID
         */
        private Long imageFileId;

        /**
         * 宽度
         */
        private Long width = 100L;

        /**
         * 高度
         */
        private Long height = 100L;
    }

    /**
     * 文字水印配置
     */
    @AllArgsConstructor
    @NoArgsConstructor
    @Data
    @Builder
    @ToString
    public static class TextWatermark implements Serializable {
        /**
         * 透明度，默认0.5f
         */
        private float transparent = 0.5f;

        /**
         * 旋转角度,
         */
        private Integer rotate = 45;

        /**
         * 文本内容
         */
        private String content = SystemEnv.getHtmlLabelName(211526L,"测试水印");

        /**
         * 文本大小
         */
        private int size = 14;

        /**
         * 文本颜色,格式RGB
         */
        private String color = "#000000";

        /**
         * 字体名称，
         */
        private String fontName = "Arial";

        /**
         * 宽度
         */
        private Long width = 100L;

        /**
         * 高度
         */
        private Long height = 100L;

    }


}
