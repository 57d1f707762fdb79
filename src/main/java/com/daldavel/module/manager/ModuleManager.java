/*
 * Eagerly built singleton holding the server choice. The volatile field makes a change written on
 * one thread visible to readers on other threads.
 */
package com.daldavel.module.manager;

/**
 * Holds which servers the modules talk to: live unless set otherwise.
 */
public class ModuleManager {

    public enum ServerState {
        SANDBOX,
        STAGING,
        LIVE
    }

    private static final ModuleManager mModuleManager = new ModuleManager();

    private volatile ServerState serverState = ServerState.LIVE;

    private ModuleManager() {
    }

    public static ModuleManager getInstance() {
        return mModuleManager;
    }

    public ServerState getServerState() {
        return serverState;
    }

    public void setServerState(ServerState serverState) {
        this.serverState = serverState;
    }
}
