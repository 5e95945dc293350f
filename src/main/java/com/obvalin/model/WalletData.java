/*
 * Gson model of a wallet reply; currency starts empty, so it stays non-null when absent.
 */
package com.obvalin.model;

import java.util.List;

public class WalletData {
    public String currency = "";
    public double balance;
    public List<Transaction> transactions;

    public static class Transaction {
        public String description;
        public double amount;
        public String date;
    }
}
