package model;

/**
 * An author of n_auths.
 */
public class Author {
    public int id;
    public String name;
    public String photo;
}
