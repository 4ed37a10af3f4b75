// Stand-in for the Firebase task completion listener; the real SDK cannot be had here.
package q4;

public interface d_2<T> {

    /** Called when the task completes. */
    void a(i_2<T> task);
}
