package parser;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * Reads a server reply into a bean with Gson. The result is given as whatever the caller assigns
 * it to; a reply that is not JSON of that shape gives null.
 */
public class GsonParser<T> {
    private static final Gson GSON = new Gson();

    @SuppressWarnings("unchecked")
    public <R> R parse(String json, Class<? extends T> type) {
        try {
            return (R) GSON.fromJson(json, type);
        } catch (JsonParseException e) {
            return null;
        }
    }
}
