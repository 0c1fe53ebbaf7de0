/*
 * Spring component extending Chart whose only override reports the component type "Gauge".
 */
package com.zalmevel.ebuilder.coms.ei.handler.chart;

import com.zalmevel.ebuilder.coms.ei.handler.Chart;

import org.springframework.stereotype.Component;

@Component
public class Gauge extends Chart {

    @Override
    public String getComponentType() {
        return "Gauge";
    }
}
