package app.prefs;

import java.util.ArrayList;
import java.util.List;

public class ListSplitter {

    /** The list cut in order into lists of size items, the last one holding what is left; null for a null list. */
    public static <T> List<List<T>> partitionBySize(List<T> list, int size) {
        if (list == null) return null;
        List<List<T>> parts = new ArrayList<>();
        for (int i = 0; i < list.size(); i += size) {
            parts.add(new ArrayList<>(list.subList(i, Math.min(i + size, list.size()))));
        }
        return parts;
    }
}
