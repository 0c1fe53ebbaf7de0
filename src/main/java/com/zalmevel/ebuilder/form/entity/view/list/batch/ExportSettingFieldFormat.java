package com.zalmevel.ebuilder.form.entity.view.list.batch;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import java.util.LinkedHashMap;
import java.util.Map;
import lombok.Data;

/**
 * A form's export formats: its objId and the members its caller sends beside it (no file names them), kept as given,
 * so that they are stored (ebdf_import_export_setting.field_export_format) and read back as they came.
 */
@Data
public class ExportSettingFieldFormat {
    private Long objId;

    /**
     * LinkedHashMap keeps the members in arrival order, so they are written back in that order.
     */
    private final Map<String, Object> formats = new LinkedHashMap<>();

    @JsonAnySetter
    public void setFormat(String name, Object value) {
        formats.put(name, value);
    }

    /**
     * Spreads the formats as top-level members beside objId, not under a formats key.
     */
    @JsonAnyGetter
    public Map<String, Object> getFormats() {
        return formats;
    }
}
