// Stand-in for androidx.lifecycle's ProcessLifecycleOwner (not the real class), which ships only
// in an Android library archive that the game's manifest starts: the process counts as started,
// as it is while the game's activity runs, so an observer added to it gets onStart at once. The
// types it uses are androidx.lifecycle's own.
package androidx.lifecycle;

public final class ProcessLifecycleOwner implements LifecycleOwner {
    private static final ProcessLifecycleOwner instance = new ProcessLifecycleOwner();

    private final Lifecycle lifecycle = new Lifecycle() {
        @Override
        public void addObserver(LifecycleObserver observer) {
            if (observer instanceof DefaultLifecycleObserver) {
                ((DefaultLifecycleObserver) observer).onCreate(instance);
                ((DefaultLifecycleObserver) observer).onStart(instance);
            }
        }

        @Override
        public void removeObserver(LifecycleObserver observer) {
        }

        @Override
        public State getCurrentState() {
            return State.STARTED;
        }
    };

    /** The process-wide owner. */
    public static LifecycleOwner get() {
        return instance;
    }

    @Override
    public Lifecycle getLifecycle() {
        return lifecycle;
    }
}
