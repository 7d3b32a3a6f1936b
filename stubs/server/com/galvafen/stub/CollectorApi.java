package com.galvafen.stub;

/** Backend stand-in: the answers of one area (see BackendStub). */
class CollectorApi {

    static void register(BackendStub stub) {
    }
}
