// Stand-in for androidx.lifecycle's default lifecycle observer (not the real library).
package androidx.lifecycle;

public interface e_2 {
    void onStart(o_2 owner);
}
