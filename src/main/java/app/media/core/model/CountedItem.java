package app.media.core.model;

/**
 * A spinner entry: a name with the number of items under it.
 */
public class CountedItem {
    public String name;
    public int count;

    public CountedItem(String name, int count) {
        this.name = name;
        this.count = count;
    }

    @Override
    public String toString() {
        return name;
    }
}
