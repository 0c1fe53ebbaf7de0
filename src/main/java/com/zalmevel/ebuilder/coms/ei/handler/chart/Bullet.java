/*
 * Spring component extending Chart whose only override reports the component type "Bullet".
 */
package com.zalmevel.ebuilder.coms.ei.handler.chart;

import com.zalmevel.ebuilder.coms.ei.handler.Chart;

import org.springframework.stereotype.Component;

@Component
public class Bullet extends Chart {

    @Override
    public String getComponentType() {
        return "Bullet";
    }

}
