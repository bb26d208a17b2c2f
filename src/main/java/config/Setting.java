package config;

/**
 * One row of n_setts.
 */
public class Setting {
    public long id;
    public String name;
    public String value;
}
