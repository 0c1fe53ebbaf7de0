// Stand-in for the editor server's templates (not in this repository): the files of each template, over the table
// editor_template_file.
package com.zalmevel.editor.impl;

import com.zalmevel.editor.remote.RemoteEditorTemplateService;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

import java.util.List;

@Service
public class RemoteEditorTemplateServiceImpl implements RemoteEditorTemplateService {
    private final JdbcTemplate jdbc;

    public RemoteEditorTemplateServiceImpl(JdbcTemplate jdbc) {
        this.jdbc = jdbc;
    }

    @Override
    public List<Long> getFileIds(Long templateId) {
        return jdbc.queryForList("select file_id from editor_template_file where template_id = ? order by file_id", Long.class, templateId);
    }
}
