// Server stand-in: new task requests and their status changes.
package com.obvalin.stub;

final class NewTaskEndpoints {
    private NewTaskEndpoints() {
    }

    static void register(ServerStub s) {
    }
}
