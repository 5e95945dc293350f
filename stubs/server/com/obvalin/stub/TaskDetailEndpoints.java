// Server stand-in: a task's custom fields and its file link.
package com.obvalin.stub;

final class TaskDetailEndpoints {
    private TaskDetailEndpoints() {
    }

    static void register(ServerStub s) {
    }
}
