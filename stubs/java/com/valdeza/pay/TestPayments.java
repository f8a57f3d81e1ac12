// Stand-in for the maker's payment library: the only switch that makes a payment stand-in answer "paid".
// Nothing in the app calls it; only a test's own call may set it. Default: unpaid.
package com.valdeza.pay;

public final class TestPayments {
    private static volatile boolean paid;

    private TestPayments() {
    }

    public static void setPaid(boolean paid) {
        TestPayments.paid = paid;
    }

    static boolean isPaid() {
        return paid;
    }
}
