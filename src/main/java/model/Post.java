package model;

/**
 * A post as the lists show it: a row of n_posts with its category's name.
 */
public class Post {
    public long id;
    public String title;
    public String subtitle;
    public String category;
    public String datetime;
    public String modified;
    public String recent;
    public String image;
    public String type;
    public String tags;
    public String favorite;
    public String read;
}
