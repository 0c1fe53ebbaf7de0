// Stand-in for BlogMqBaseMessage of the blog server (not in this repository); members as the parts use them.
package com.zalmevel.blog.mq;

import lombok.Data;
import java.sql.Timestamp;

@Data
public class BlogMqBaseMessage {
    private Long creator;
    private String module;
    private Long refId;
    private String title;
    private Long formData;
    private String type;
    private Timestamp createTime;
    private String tenantKey;
}
