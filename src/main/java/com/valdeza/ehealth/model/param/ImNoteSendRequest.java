/*
 * Holds note content sent to a list of accounts and a list of tagIds.
 */
package com.valdeza.ehealth.model.param;

import java.util.List;

public class ImNoteSendRequest {
    public List<String> accounts;
    public String content;
    public List<String> tagIds;
}
