// Stand-in for BlogMqCommentMessage of the blog server (not in this repository); members as the parts use them.
package com.zalmevel.blog.mq;

import lombok.Data;
import java.util.Date;

@Data
public class BlogMqCommentMessage {
    private Long creator;
    private String module;
    private Long refId;
    private String title;
    private String type;
    private Date createTime;
    private String tenantKey;
    private Long targetId;
    private String content;
}
