/*
 * Carries drawTypeList, a plain list of strings, and nothing else of its own.
 */
package com.valdeza.ehealth.event;

import java.util.List;

public class DrawListEvent extends BaseEvent {
    public List<String> drawTypeList;
}
