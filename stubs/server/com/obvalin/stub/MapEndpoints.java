// Server stand-in: the maps API (place search, place details, address of a point) and the custom-field table.
package com.obvalin.stub;

final class MapEndpoints {
    private MapEndpoints() {
    }

    static void register(ServerStub s) {
    }
}
