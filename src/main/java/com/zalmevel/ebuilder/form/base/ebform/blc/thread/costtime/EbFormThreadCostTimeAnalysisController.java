/*
 * Exposes a GET endpoint that stores the given value in the EBUILDER_FORM cache under the analysis
 * flag key, with timeOut (60 * 60) as the expiry argument. Only the value 1 turns analysis on, and
 * each EbFormThreadCostTimeAnalysis reads the flag when it is created.
 */
package com.zalmevel.ebuilder.form.base.ebform.blc.thread.costtime;

import com.zalmevel.common.authority.annotation.WeaPermission;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.cache.base.BaseCache;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@WeaPermission(publicPermission = true)
@RequestMapping("/api/bs/ebuilder/form/ebform/thread")
@RestController
public class EbFormThreadCostTimeAnalysisController {

    @Autowired
    private BaseCache baseCache;

    @GetMapping("/enableAnalysis")
    public WeaResult get(Integer enable) {
        baseCache.set("EBUILDER_FORM", EbFormThreadCostTimeAnalysis.enableKey, enable, EbFormThreadCostTimeAnalysis.timeOut);
        return WeaResult.success("success");
    }
}
