// Stand-in for FilterFormDataParam of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.stat.domain.search;

import lombok.Data;
import java.util.List;

@Data
public class FilterFormDataParam {
    private String fieldId;
    private String condition;
    private String content;
    private String componentKey;
    private String term;
    private String dateStartContent;
    private String dateEndContent;
    private NumberContent numberContent;
    private List ids;
    private List relateContent;
    private List<String> contents;
}
