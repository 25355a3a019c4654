package net.minecraft;

/** Stand-in for the game's click event; class_10609 runs a command. */
public interface class_2558 {
    record class_10609(String command) implements class_2558 {}
}
