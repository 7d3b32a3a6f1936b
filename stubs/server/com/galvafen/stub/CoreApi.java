package com.galvafen.stub;

/** Backend stand-in: the answers of one area (see BackendStub). */
class CoreApi {

    static void register(BackendStub stub) {
    }
}
