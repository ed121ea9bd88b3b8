/*
 * Base for stored objects that tracks a database id (-1 means none), a deleted flag and a dirty
 * flag. changeMade and changeMadeSafe both set the dirty flag. Here save only reports whether a
 * write is needed (never stored or dirty, and not deleted), and delete only sets the deleted flag.
 */
package com.lanbetro.selrofen;

public abstract class SelrofenDBObject {
    protected int id = -1;
    protected boolean isDeleted = false;
    protected boolean needsSave = false;

    public void setID(int id) {
        this.id = id;
    }

    public int getID() {
        return id;
    }

    public boolean isDeleted() {
        return isDeleted;
    }

    protected boolean needsSave() {
        return (id == -1 || needsSave) && !isDeleted;
    }

    public void changeMade() {
        needsSave = true;
    }

    public void changeMadeSafe() {
        needsSave = true;
    }

    public boolean save() {
        return !isDeleted && needsSave();
    }

    public boolean delete() {
        isDeleted = true;
        return true;
    }
}
