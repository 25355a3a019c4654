package net.minecraft;

import java.io.File;

/** Stand-in for the game's client (Minecraft is a host program and is not rebuilt): the game folder, the player, and tasks for the game thread. */
public class class_310 {
    private static class_310 instance;
    public final File field_1697;
    public class_746 field_1724 = new class_746();

    public class_310(File gameDir) {
        field_1697 = gameDir;
        instance = this;
    }

    public static class_310 method_1551() { return instance; }

    /** The game runs the task on its own thread; the stand-in runs it at once. */
    public void execute(Runnable task) { task.run(); }
}
