// Stand-in for the base-common server's comments (not in this repository), over the table common_comment.
package com.zalmevel.basecommon.impl;

import com.zalmevel.basecommon.comment.service.NewCommonCommentService;
import com.zalmevel.basecommon.param.CommentQueryParam;
import com.zalmevel.teams.core.orm.mybatis.Page;
import com.zalmevel.teams.domain.comment.Comment;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

@Service
public class NewCommonCommentServiceImpl implements NewCommonCommentService {
    private final JdbcTemplate jdbc;

    public NewCommonCommentServiceImpl(JdbcTemplate jdbc) {
        this.jdbc = jdbc;
    }

    @Override
    public Page<Comment> pageQuery(CommentQueryParam param, String tenantKey, Page<Comment> page) {
        String module = param.getModule() == null ? null : param.getModule().name();
        int size = param.getPageSize() != null ? param.getPageSize() : page.getPageSize();
        int no = param.getPageNo() != null ? param.getPageNo() : page.getPageNo();
        Long total = jdbc.queryForObject("select count(*) from common_comment where tenant_key = ? and module = ? and target_id = ?",
                Long.class, tenantKey, module, param.getTargetId());
        page.setPageNo(no);
        page.setPageSize(size);
        page.setTotal(total == null ? 0 : total);
        page.setResult(jdbc.query("select id, module, target_id, content, creator from common_comment "
                        + "where tenant_key = ? and module = ? and target_id = ? order by id desc limit ?, ?",
                new BeanPropertyRowMapper<>(Comment.class), tenantKey, module, param.getTargetId(), Math.max(0, (no - 1) * size), size));
        return page;
    }

    @Override
    public java.util.Map<String, String> countByTargetIds(java.util.List<Long> targetIds, String module, String tenantKey) {
        java.util.Map<String, String> counts = new java.util.LinkedHashMap<>();
        if (targetIds == null || targetIds.isEmpty()) {
            return counts;
        }
        targetIds.forEach(id -> counts.put(String.valueOf(id), "0"));
        String marks = String.join(", ", java.util.Collections.nCopies(targetIds.size(), "?"));
        java.util.List<Object> args = new java.util.ArrayList<>(java.util.Arrays.asList(tenantKey, module));
        args.addAll(targetIds);
        jdbc.query("select target_id, count(*) as n from common_comment where tenant_key = ? and module = ? and target_id in ("
                + marks + ") group by target_id", rs -> {
            counts.put(String.valueOf(rs.getLong("target_id")), String.valueOf(rs.getLong("n")));
        }, args.toArray());
        return counts;
    }
}
