/*
 * Holds a named, described position (an index and a first-visible row) plus a Parcelable state.
 * Equality and hashing use name, description and index only.
 */
package com.cyvolio.deepvoice.bean;

import android.os.Parcelable;

import com.cyvolio.deepvoice.net.NoObfuscationClassBase;

import java.io.Serializable;

public class BookmarkEntity extends NoObfuscationClassBase implements Serializable {

    public String name;
    public String description;
    public long index;
    public int firstVisiblePos;
    public Parcelable state;
    public BookmarkEntity(String name, String description, long index, int firstVisiblePos, Parcelable state) {
        this.name = name;
        this.description = description;
        this.index = index;
        this.firstVisiblePos = firstVisiblePos;
        this.state = state;
    }

    /**
     * The getClass check means a subclass instance never equals a BookmarkEntity. firstVisiblePos
     * and state are ignored, and null name or description match only null.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BookmarkEntity entity = (BookmarkEntity) o;

        if (index != entity.index) return false;
        if (name != null ? !name.equals(entity.name) : entity.name != null) return false;
        return description != null ? description.equals(entity.description) : entity.description == null;

    }

    /**
     * Folds the long index into an int by XOR with its high half. With null name and description
     * and index 5, the steps give 0, 0, then 5.
     */
    @Override
    public int hashCode() {
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (description != null ? description.hashCode() : 0);
        result = 31 * result + (int) (index ^ (index >>> 32));
        return result;
    }
}
