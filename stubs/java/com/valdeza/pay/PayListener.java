// Stand-in for the maker's payment library: told how a payment ended.
package com.valdeza.pay;

public interface PayListener {
    void paySuccess();

    void payFail();

    /** Back pressed on the paying screen; nothing by default. */
    default void onBackPressed() {
    }
}
