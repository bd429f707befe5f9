/*
 * Holds the fields of one note in memory. Most fields are package-private and read or written
 * directly by other classes in the package; only category and visibility have accessors.
 */
package com.veltelix.menote;

import android.net.Uri;

/**
 * Информация о заметке
 */
public class NoteItem {
    int id;
    String title;
    String note;
    String accountName;
    long created;
    long modified;
    Uri imageUri;
    Category mCategory;
    /**
     * The constructor does not set this, so every new item starts visible until setVisible changes
     * it.
     */
    boolean mVisible = true;

    public NoteItem(int id, String title, String note, Uri image, Category category,
                    String accountName, long created, long modified){
        this.id = id;
        this.title = title;
        this.note = note;
        this.imageUri = image;
        this.mCategory = category;
        this.accountName = accountName;
        this.created = created;
        this.modified = modified;
    }

    public Category getCategory() {
        return mCategory;
    }

    public void setCategory(Category category) {
        this.mCategory = category;
    }

    public boolean isVisible() {
        return mVisible;
    }

    public void setVisible(boolean isVisible) {
        this.mVisible = isVisible;
    }
}
