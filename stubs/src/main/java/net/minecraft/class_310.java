// Stand-in for the Minecraft client: the running instance, its packs and its thread's task queue.
package net.minecraft;

import java.util.ArrayDeque;

public class class_310 {
    public static class_310 instance;
    private final class_3283 packs;
    private final ArrayDeque<Runnable> tasks = new ArrayDeque<>();

    public class_310(class_3283 packs) {
        this.packs = packs;
        instance = this;
    }

    public static class_310 method_1551() {
        return instance;
    }

    public class_3283 method_1520() {
        return packs;
    }

    public void execute(Runnable task) {
        tasks.add(task);
    }

    // The client's thread runs the queued tasks.
    public void runTasks() {
        while (!tasks.isEmpty()) tasks.poll().run();
    }
}
