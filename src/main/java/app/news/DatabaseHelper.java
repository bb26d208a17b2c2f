/*
 * Wraps one SQLite file behind a SQLiteOpenHelper: the constructor only prepares the helper, and
 * open() must run before any instance method, since they all go through db. Rows come back through
 * the static cursorTo* mappers, each tied to one of the public column arrays, so a query must
 * select the columns its mapper expects. The post lists share listOf, which adds the category name
 * by subquery and pages with LIMIT and OFFSET bound as the last two arguments. Categories, authors
 * and the setting are inserted as given, while addPost updates by id_post before it falls back to
 * an insert.
 */
package app.news;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import config.Setting;

import java.util.ArrayList;

import model.Author;
import model.Category;
import model.NoticePost;
import model.Post;

/**
 * The local SQLite store of the posts, categories, authors and settings a sync brings. The tables
 * are created on the first open; a sync rebuilds n_cates, n_auths and n_setts itself.
 */
public final class DatabaseHelper {

    /**
     * Null until open() is called, so calling any query or write before that throws a
     * NullPointerException.
     */
    public SQLiteDatabase db;
    /**
     * Closing it also closes db; a later open() reopens the same file.
     */
    public SQLiteOpenHelper openHelper;

    /**
     * Columns cursorToCategory reads; a query that omits one makes it throw, since each is looked
     * up with getColumnIndexOrThrow.
     */
    public final String[] categoryColumns = {"id", "name", "in_menu", "position"};
    /**
     * The columns cursorToPost needs, in the order listOf selects them; is_read ends up in
     * Post.read.
     */
    public final String[] listColumns = {"id", "title", "subtitle", "datetime", "modified", "recent", "image", "type",
            "tags", "favorite", "is_read"};
    /**
     * Every column cursorToNoticePost reads; file, picked, created, editor and the read count are
     * stored but not selected, so a NoticePost never carries them.
     */
    public final String[] detailColumns = {"id", "id_post", "id_cat", "datetime", "modified", "recent", "hits", "title",
            "subtitle", "alias_url", "image", "caption", "text", "type", "tags", "source", "comment", "author",
            "favorite", "is_read"};

    // The name of the post's category, added to the list columns for the lists
    private static final String CATEGORY_NAME = "(SELECT name FROM n_cates WHERE n_cates.id = n_posts.id_cat) AS category";

    /**
     * Builds the helper without touching the file; the database is created or opened only when
     * open() asks for it.
     */
    public DatabaseHelper(Context context) {
        // news.db at schema version 1 with the default cursor factory; onCreate runs only when the
        // file does not exist yet.
        openHelper = new SQLiteOpenHelper(context, "news.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // The id is supplied by the sync rather than generated, so the server's category
                // ids become the keys that n_posts.id_cat and CATEGORY_NAME refer to.
                db.execSQL("CREATE TABLE n_cates(id INTEGER PRIMARY KEY AUTOINCREMENT, name VARCHAR(50) NOT NULL, in_menu VARCHAR(1), position INTEGER NOT NULL DEFAULT 0);");
                db.execSQL("CREATE TABLE n_auths(id INTEGER PRIMARY KEY AUTOINCREMENT, photo VARCHAR(200), name VARCHAR(50) NOT NULL);");
                // The value column is spelt vale; addSetting and any raw query must use that name.
                db.execSQL("CREATE TABLE n_setts(id INTEGER PRIMARY KEY AUTOINCREMENT, name VARCHAR(50) NOT NULL, vale VARCHAR(200) NOT NULL);");
                // id is the local key handed to the screens and id_post the server's id that
                // addPost matches on; read is an integer count while is_read and favorite are '0'
                // or '1' text, and addPost writes none of these three.
                db.execSQL("CREATE TABLE n_posts(id INTEGER PRIMARY KEY AUTOINCREMENT, id_post INTEGER, id_cat INTEGER,"
                        + " datetime TEXT, modified TEXT, recent TEXT, hits INTEGER, title TEXT, subtitle TEXT,"
                        + " alias_url TEXT, image TEXT, caption TEXT, file TEXT, text TEXT, type TEXT, tags TEXT,"
                        + " source TEXT, picked TEXT, comment TEXT, author TEXT, created TEXT, editor TEXT,"
                        + " read INTEGER DEFAULT 0, is_read TEXT DEFAULT '0', favorite TEXT DEFAULT '0');");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // Only one version so far
            }
        };
    }

    /**
     * Opens or creates the file, running onCreate the first time; it can be called again after
     * openHelper.close() to get a fresh handle.
     */
    public void open() {
        db = openHelper.getWritableDatabase();
    }

    /**
     * Reads a column as a string by name; SQLite turns an INTEGER such as hits into text, so 5
     * becomes "5", and a missing column throws IllegalArgumentException.
     */
    private static String text(Cursor c, String column) {
        return c.getString(c.getColumnIndexOrThrow(column));
    }

    /**
     * Reads a row of listColumns; the category name only when the cursor carries it.
     */
    public static Post cursorToPost(Cursor c) {
        Post post = new Post();
        // The local row id, the one the cards put in the DetailActivity extras.
        post.id = c.getLong(c.getColumnIndexOrThrow("id"));
        post.title = text(c, "title");
        post.subtitle = text(c, "subtitle");
        post.datetime = text(c, "datetime");
        post.modified = text(c, "modified");
        post.recent = text(c, "recent");
        post.image = text(c, "image");
        post.type = text(c, "type");
        post.tags = text(c, "tags");
        post.favorite = text(c, "favorite");
        // The stored is_read flag, '0' or '1', goes to the field named read; the integer read
        // column is not used here.
        post.read = text(c, "is_read");
        // getColumnIndex returns -1 rather than throwing when the column is absent, so a cursor
        // without CATEGORY_NAME leaves category null.
        if (c.getColumnIndex("category") >= 0) {
            post.category = text(c, "category");
        }
        return post;
    }

    /**
     * Reads a row of detailColumns.
     */
    public static NoticePost cursorToNoticePost(Cursor c) {
        NoticePost post = new NoticePost();
        post.id = c.getLong(c.getColumnIndexOrThrow("id"));
        // The server's id, separate from the local id above.
        post.idPost = c.getLong(c.getColumnIndexOrThrow("id_post"));
        // Read as a number although addPost stores id_cat from a string; the column's integer
        // affinity turns a numeric string such as "2" into 2.
        post.categoryId = c.getLong(c.getColumnIndexOrThrow("id_cat"));
        post.datetime = text(c, "datetime");
        post.modified = text(c, "modified");
        post.recent = text(c, "recent");
        post.hits = text(c, "hits");
        post.title = text(c, "title");
        post.subtitle = text(c, "subtitle");
        post.alias = text(c, "alias_url");
        post.image = text(c, "image");
        post.caption = text(c, "caption");
        post.content = text(c, "text");
        post.type = text(c, "type");
        post.tags = text(c, "tags");
        post.source = text(c, "source");
        post.comment = text(c, "comment");
        // The author column holds the author's id as text, such as "4", not a name.
        post.authorId = text(c, "author");
        post.favorite = text(c, "favorite");
        post.isRead = text(c, "is_read");
        return post;
    }

    /**
     * Reads a row of categoryColumns.
     */
    public static Category cursorToCategory(Cursor c) {
        Category category = new Category();
        category.id = c.getInt(c.getColumnIndexOrThrow("id"));
        category.name = text(c, "name");
        category.inMenu = text(c, "in_menu");
        category.position = c.getInt(c.getColumnIndexOrThrow("position"));
        return category;
    }

    /**
     * Runs one page of the post list. where may contain ? marks, and args must hold their values
     * first, then the count and the offset for the trailing LIMIT ? OFFSET ?. where and order are
     * pasted into the SQL as they are, and both callers below pass only fixed fragments.
     */
    private ArrayList<Post> listOf(String where, String order, ArrayList<String> args) {
        // Each row also carries the category subquery, so cursorToPost fills category; a post
        // whose id_cat has no n_cates row gets null.
        Cursor cursor = db.rawQuery("SELECT " + TextUtils.join(", ", listColumns) + ", " + CATEGORY_NAME
                + " FROM n_posts WHERE " + where + " ORDER BY " + order + " LIMIT ? OFFSET ?", args.toArray(new String[0]));
        ArrayList<Post> list = new ArrayList<>();
        while (cursor.moveToNext()) {
            list.add(cursorToPost(cursor));
        }
        // Closed only after every row has been copied into Post objects, so the returned list does
        // not depend on the cursor.
        cursor.close();
        return list;
    }

    /**
     * The posts of a category, newest first.
     */
    public ArrayList<Post> getPostsByCategory(int categoryId, int count, int offset) {
        // Bound in the order of the marks: the category id for id_cat, then count for LIMIT, then
        // offset for OFFSET. With six posts in a category, count 8 and offset 6 return an empty
        // list.
        ArrayList<String> args = new ArrayList<>();
        args.add("" + categoryId);
        args.add("" + count);
        args.add("" + offset);
        // DATETIME normalizes the stored text before the comparison; a value it cannot parse
        // becomes NULL and sorts after all others in a descending order.
        return listOf("id_cat = ?", "DATETIME(datetime) DESC", args);
    }

    /**
     * Mode "last": the newest posts leaving out those of exclude (may be null); "top": the most hit.
     */
    public ArrayList<Post> getPostList(String mode, ArrayList<Post> exclude, int count, int offset) {
        // The ids to leave out go first in args, one ? each, ahead of the LIMIT and OFFSET values.
        ArrayList<String> args = new ArrayList<>();
        ArrayList<String> marks = new ArrayList<>();
        // With exclude null or empty, marks stays empty and the clause becomes id NOT IN (), which
        // SQLite accepts and which excludes nothing.
        if (exclude != null) {
            for (Post post : exclude) {
                args.add("" + post.id);
                marks.add("?");
            }
        }
        args.add("" + count);
        args.add("" + offset);
        // Any mode other than "top", in any letter case, falls back to date order. Example: if the
        // most hit posts have 60, 50, 40 and 30 hits, "top" with count 4 returns them in that
        // order.
        String order = mode.equalsIgnoreCase("top") ? "hits DESC" : "DATETIME(datetime) DESC";
        // Example: excluding posts with local ids 1, 2 and 5 gives id NOT IN (?, ?, ?) with args
        // 1, 2, 5, count, offset.
        return listOf("id NOT IN (" + TextUtils.join(", ", marks) + ")", order, args);
    }

    /**
     * The newest stored modification date, "" when no post is stored.
     */
    public String getLatestPostDate() {
        // Ordered by DATETIME(modified) so the newest is found by time; moveToFirst is false when
        // n_posts is empty.
        Cursor cursor = db.rawQuery("SELECT modified FROM n_posts ORDER BY DATETIME(modified) DESC LIMIT 1", null);
        String latest = cursor.moveToFirst() ? cursor.getString(0) : "";
        cursor.close();
        return latest;
    }

    /**
     * The category of a stored post; one with the name "" when unknown.
     */
    public Category getCategoryOfPost(long localId) {
        // The subquery finds the post's id_cat; an unknown local id, or a category id with no
        // n_cates row, yields no row at all.
        Cursor cursor = db.query("n_cates", categoryColumns, "id = (SELECT id_cat FROM n_posts WHERE id = ?)",
                new String[]{"" + localId}, null, null, null);
        // Default for the no-row case: name "" and the int fields left at 0.
        Category category = new Category();
        category.name = "";
        if (cursor.moveToFirst()) {
            category = cursorToCategory(cursor);
        }
        cursor.close();
        return category;
    }

    /**
     * Inserts with the server's id as the key. The result is built from the arguments, not read
     * back, and db.insert signals a failed insert, such as a repeated id, by returning -1 instead
     * of throwing, so the same object comes back either way.
     */
    public Category addCategory(int id, int position, String name, String inMenu) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("position", position);
        values.put("name", name);
        values.put("in_menu", inMenu);
        db.insert("n_cates", null, values);
        Category category = new Category();
        category.id = id;
        category.position = position;
        category.name = name;
        category.inMenu = inMenu;
        return category;
    }

    /**
     * Same pattern as addCategory, for n_auths.
     */
    public Author addAuthor(int id, String name, String photo) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("name", name);
        values.put("photo", photo);
        db.insert("n_auths", null, values);
        Author author = new Author();
        author.id = id;
        author.name = name;
        author.photo = photo;
        return author;
    }

    /**
     * Always stores the value under the name "email"; the returned id is the new row id from
     * insert, or -1 if the insert failed.
     */
    public Setting addSetting(String value) {
        ContentValues values = new ContentValues();
        values.put("name", "email");
        values.put("vale", value);
        Setting setting = new Setting();
        setting.id = db.insert("n_setts", null, values);
        setting.name = "email";
        setting.value = value;
        return setting;
    }

    /**
     * Stores a post; one already stored under the same id_post is updated in place, keeping its
     * local id, read count, is_read and favorite. Returns the post as stored.
     */
    public NoticePost addPost(long idPost, String idCat, String datetime, String modified, String recent, long hits,
            String title, String subtitle, String alias, String image, String caption, String file, String text,
            String type, String tags, String source, String picked, String comment, String author, String created,
            String editor) {
        // The values leave out id, read, is_read and favorite, so an update cannot touch them and
        // an insert gets their defaults: a generated id, read 0, is_read '0' and favorite '0'.
        ContentValues values = new ContentValues();
        values.put("id_post", idPost);
        values.put("id_cat", idCat);
        values.put("datetime", datetime);
        values.put("modified", modified);
        values.put("recent", recent);
        values.put("hits", hits);
        values.put("title", title);
        values.put("subtitle", subtitle);
        values.put("alias_url", alias);
        values.put("image", image);
        values.put("caption", caption);
        values.put("file", file);
        values.put("text", text);
        values.put("type", type);
        values.put("tags", tags);
        values.put("source", source);
        values.put("picked", picked);
        values.put("comment", comment);
        values.put("author", author);
        values.put("created", created);
        values.put("editor", editor);
        String[] args = {"" + idPost};
        // update returns the number of rows changed; 0 means no row has this id_post yet, and only
        // then is a row inserted, so a resync of the same post never adds a second row.
        if (db.update("n_posts", values, "id_post = ?", args) == 0) {
            db.insert("n_posts", null, values);
        }
        // Reads the row back by id_post instead of using the arguments, so the result carries the
        // local id and the kept flags; the limit "1" takes a single row.
        Cursor cursor = db.query("n_posts", detailColumns, "id_post = ?", args, null, null, null, "1");
        // If neither the update nor the insert stored a row, the cursor has no current row and
        // cursorToNoticePost throws.
        cursor.moveToFirst();
        NoticePost post = cursorToNoticePost(cursor);
        cursor.close();
        return post;
    }

    /**
     * Stores the post of a reload answer, as addPost does.
     */
    public NoticePost updatePost(long idPost, String idCat, String datetime, String modified, String recent,
            long hits, String title, String subtitle, String alias, String image, String caption, String file,
            String text, String type, String tags, String source, String picked, String comment, String author,
            String created, String editor) {
        // Same arguments in the same order, so a reload also keeps the local id, read count and
        // flags.
        return addPost(idPost, idCat, datetime, modified, recent, hits, title, subtitle, alias, image, caption, file,
                text, type, tags, source, picked, comment, author, created, editor);
    }
}
