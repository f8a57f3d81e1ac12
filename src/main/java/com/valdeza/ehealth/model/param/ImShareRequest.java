/*
 * Holds an item id and shareType shared to accountTo and an accounts list.
 */
package com.valdeza.ehealth.model.param;

import java.util.List;

public class ImShareRequest {
    public String accountTo;
    public List<String> accounts;
    public long id;
    public long shareType;
}
