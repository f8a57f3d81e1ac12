package com.valdeza.ehealth.event;

import com.valdeza.ehealth.model.entity.Evaluated;

import java.util.List;
import java.util.Locale;

/**
 * Answer of evaList.mo / servEvaList.mo. The presenter replaces evaList with the accumulated
 * pages and sets end.
 */
public class OrderEvaluatedEvent extends BaseEvent {
    public List<Evaluated> dataList;
    public boolean end;
    public List<Evaluated> evaList;

    /**
     * Mean of the evaluations in evaList (each one's getSingleScore()) with one decimal, e.g. 4.5
     * and 4.0 give "4.3". Null when evaList is null or empty.
     */
    public String getAvgScore() {
        if (evaList == null || evaList.isEmpty()) {
            return null;
        }
        float sum = 0;
        for (Evaluated evaluated : evaList) {
            sum += evaluated.getSingleScore();
        }
        return String.format(Locale.US, "%.1f", sum / evaList.size());
    }
}
