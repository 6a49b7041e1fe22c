// Stand-in for androidx.lifecycle's lifecycle owner (not the real library).
package androidx.lifecycle;

public interface o_2 {
}
