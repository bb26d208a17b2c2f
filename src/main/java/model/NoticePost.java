package model;

/**
 * A whole stored post, as the detail screen and the notices read it.
 */
public class NoticePost {
    public long id;
    public long idPost;
    public long categoryId;
    public String category;
    public String datetime;
    public String modified;
    public String recent;
    public String hits;
    public String title;
    public String subtitle;
    public String alias;
    public String image;
    public String caption;
    public String content;
    public String type;
    public String tags;
    public String source;
    public String comment;
    public String authorId;
    public String favorite;
    public String isRead;
}
