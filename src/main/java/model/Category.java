/*
 * A row of n_cates, as cursorToCategory and addCategory fill it.
 */
package model;

public class Category {
    public int id;
    public int position;
    public String name;
    public String inMenu;
}
