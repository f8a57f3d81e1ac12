/*
 * Pairs a label with a day count; toString returns only the label.
 */
package com.valdeza.ehealth.model.entity.followup;

public class Unit {

    public Unit(String unit,int days) {
        this.unit = unit;
        this.days = days;
    }

    public String unit;

    public int days;

    @Override
    public String toString() {
        return unit;
    }
}
