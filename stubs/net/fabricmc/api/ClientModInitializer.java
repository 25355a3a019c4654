package net.fabricmc.api;

/** Stand-in for Fabric's client entrypoint (the loader is part of the host): host.Host calls it at start. */
public interface ClientModInitializer {
    void onInitializeClient();
}
