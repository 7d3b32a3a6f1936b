package com.galvafen.stub;

/** Backend stand-in: the answers of one area (see BackendStub). */
class AccountApi {

    static void register(BackendStub stub) {
    }
}
