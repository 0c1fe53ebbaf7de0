/*
 * Thumbnail view carrying only an image URL.
 */
package com.zalmevel.ebuilder.common.module.designer.vo;

import lombok.Data;

@Data
public class ThumbnailVO {
    private String url;
}
