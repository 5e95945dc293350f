// Server stand-in: incentives and PayTm details.
package com.obvalin.stub;

final class IncentiveEndpoints {
    private IncentiveEndpoints() {
    }

    static void register(ServerStub s) {
    }
}
