// Stand-in for androidx.lifecycle's process lifecycle owner (not the real library): the process
// counts as started, as it is while the game's activity runs, so an observer added to it gets
// onStart at once.
package androidx.lifecycle;

import java.util.ArrayList;
import java.util.List;

public class A_2 implements o_2 {
    private static final A_2 instance = new A_2();

    private final Lifecycle lifecycle = new Lifecycle();

    /** The process-wide owner. */
    public static A_2 k() {
        return instance;
    }

    public Lifecycle getLifecycle() {
        return lifecycle;
    }

    public class Lifecycle {
        private final List<e_2> observers = new ArrayList<>();

        /** Adds an observer. */
        public void a(e_2 observer) {
            observers.add(observer);
            observer.onStart(A_2.this);
        }
    }
}
