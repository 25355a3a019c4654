package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

/** Stand-in for the game's chat text: a literal with a style and appended parts. A part with a click command prints it beside its text. */
public class class_2561 {
    private final String text;
    private class_2583 style = new class_2583(null, null);
    private final List<class_2561> siblings = new ArrayList<>();

    private class_2561(String text) { this.text = text; }

    public static class_2561 method_43470(String text) { return new class_2561(text); }

    public class_2561 method_27692(class_124 color) { return method_27694(style -> style.method_10977(color)); }

    public class_2561 method_27694(UnaryOperator<class_2583> styler) {
        style = styler.apply(style);
        return this;
    }

    public class_2561 method_10852(class_2561 sibling) {
        siblings.add(sibling);
        return this;
    }

    @Override
    public String toString() {
        StringBuilder line = new StringBuilder(text);
        if (style.click() instanceof class_2558.class_10609 run) line.append('(').append(run.command()).append(')');
        siblings.forEach(line::append);
        return line.toString();
    }
}
