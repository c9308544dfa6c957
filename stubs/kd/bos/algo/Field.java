/*
 * Stand-in for the platform's dataset field: a column's name and the alias rows are read by.
 */
package kd.bos.algo;

public class Field {
    private String name;
    private String alias;

    public Field(String name) {
        this.name = name;
        this.alias = name;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setName(String name) {
        this.name = name;
    }
}
