/*
 * Gson model of KYC details. The needed-fields list and both nested objects start non-null, so a
 * reply that omits them leaves them empty rather than null. BankDetails holds payout account
 * fields; LegalEntity holds the entity type and tax flag.
 */
package com.obvalin.model.kycdetails;

import java.util.ArrayList;

public class KycDetails {
    public String accountId;
    public ArrayList<String> fieldsNeeded = new ArrayList<>();
    public BankDetails bankDetails = new BankDetails();
    public LegalEntity legalEntity = new LegalEntity();

    public static class BankDetails {
        public String country;
        public String currency;
        public String accountHolderName;
        public String routingNumber;
        public String accountNumber;
    }

    public static class LegalEntity {
        /** "individual" or "company" */
        public String type;
        /** 1 once a tax id is on file */
        public int taxId;
    }
}
