package net.minecraft;

/** Stand-in for the game's client player: a chat line is printed on standard output. */
public class class_746 {
    public void method_7353(class_2561 message, boolean overlay) {
        // Overlay is ignored; the game shows overlay messages above the hotbar.
        System.out.println(message);
    }
}
