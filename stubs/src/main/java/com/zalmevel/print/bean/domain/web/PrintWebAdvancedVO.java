// Stand-in for PrintWebAdvancedVO of the print server (not in this repository); members as the parts use them.
package com.zalmevel.print.bean.domain.web;

import lombok.Data;
import com.zalmevel.common.form.data.detail.FormDataDetail;
import com.zalmevel.teams.domain.relevance.SimpleRelevance;
import java.util.List;

@Data
public class PrintWebAdvancedVO {
    private List<FormDataDetail> dataDetails;
    private String dataTitle;
    private List<SimpleRelevance> simpleRelevanceList;
}
