// Server stand-in: the agent's wallet and month tasks.
package com.obvalin.stub;

final class WalletEndpoints {
    private WalletEndpoints() {
    }

    static void register(ServerStub s) {
    }
}
