// Server stand-in: earnings.
package com.obvalin.stub;

final class EarningsEndpoints {
    private EarningsEndpoints() {
    }

    static void register(ServerStub s) {
    }
}
