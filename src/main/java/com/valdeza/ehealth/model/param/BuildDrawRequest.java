/*
 * Holds a list of Draw entries to be built in one request.
 */
package com.valdeza.ehealth.model.param;

import com.valdeza.ehealth.model.entity.order.Draw;
import java.util.List;

public class BuildDrawRequest {
    public List<Draw> drawList;
}
