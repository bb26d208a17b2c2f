package androidx.lifecycle;

/**
 * An author of n_auths, under the name NewsRepository gives it.
 */
public class g0_2 {
    public int id;
    public String name;
    public String photo;
}
