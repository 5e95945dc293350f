// Server stand-in: the payout account (KYC, bank info, status).
package com.obvalin.stub;

final class StripeEndpoints {
    private StripeEndpoints() {
    }

    static void register(ServerStub s) {
    }
}
