/*
 * Contract for selectable friends or groups: their accounts, a display name and a member count.
 */
package com.valdeza.ehealth.model.entity.im;

import java.util.List;

/**
 * 表示可被选择的朋友、群等
 */
public interface Choseable {
    List<String> getAccounts();

    String getName();

    int getUserNum();
}
