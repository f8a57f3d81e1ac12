/*
 * Event message carrying one Wallet in its account field.
 */
package com.valdeza.ehealth.event;

import com.valdeza.ehealth.model.entity.order.Wallet;

public class WalletEvent extends BaseEvent {
    public Wallet account;
}
