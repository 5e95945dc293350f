// Server stand-in: the agent's availability calendar.
package com.obvalin.stub;

final class AvailabilityEndpoints {
    private AvailabilityEndpoints() {
    }

    static void register(ServerStub s) {
    }
}
