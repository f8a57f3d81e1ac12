package com.valdeza.ehealth.model.entity.order;

import java.util.List;

/**
 * An order's evaluation read back for showing in the rating form. It has the comment and the
 * details of model.entity.Evaluated, but its details are typed as Eva so that the rating adapter
 * can take them; it cannot extend Evaluated, whose evaDetList holds EvaluatedInfo (a second field
 * of the same name would also make Gson refuse the class).
 */
public class EvaDetail {
    public String comment;
    public List<Eva> evaDetList;
}
