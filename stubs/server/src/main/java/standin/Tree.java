/* Stand-in for the realtime database's storage: one JSON tree, whatever host the client names. */
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The one data tree of the stand-in. Values are maps, strings, numbers and booleans; lists are
 * kept as maps keyed "0".."n-1"; null and empty maps are absent.
 */
final class Tree {

    private Map<String, Object> root = new LinkedHashMap<>();

    static List<String> keys(String path) {
        List<String> keys = new ArrayList<>();
        for (String key : path.split("/")) {
            if (!key.isEmpty()) {
                keys.add(key);
            }
        }
        return keys;
    }

    synchronized Object get(String path) {
        Object node = root;
        for (String key : keys(path)) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(key);
        }
        return copy(node);
    }

    synchronized void set(String path, Object value) {
        root = asMap(setIn(root, keys(path), 0, normalize(value)));
    }

    /** Each key of children is a path below the given one. */
    synchronized void update(String path, Map<?, ?> children) {
        for (Map.Entry<?, ?> child : children.entrySet()) {
            set(path + "/" + child.getKey(), child.getValue());
        }
    }

    private static Object setIn(Object node, List<String> keys, int index, Object value) {
        if (index == keys.size()) {
            return value;
        }
        Map<String, Object> map = node instanceof Map ? asMap(node) : new LinkedHashMap<>();
        Object child = setIn(map.get(keys.get(index)), keys, index + 1, value);
        if (child == null) {
            map.remove(keys.get(index));
        } else {
            map.put(keys.get(index), child);
        }
        return map.isEmpty() ? null : map;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> asMap(Object node) {
        return node == null ? new LinkedHashMap<>() : (Map<String, Object>) node;
    }

    /** A deep copy in the tree's form. */
    static Object normalize(Object value) {
        Map<String, Object> map = new LinkedHashMap<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                Object child = normalize(entry.getValue());
                if (child != null) {
                    map.put(String.valueOf(entry.getKey()), child);
                }
            }
        } else if (value instanceof List) {
            List<?> list = (List<?>) value;
            for (int i = 0; i < list.size(); i++) {
                Object child = normalize(list.get(i));
                if (child != null) {
                    map.put(String.valueOf(i), child);
                }
            }
        } else {
            return value;
        }
        return map.isEmpty() ? null : map;
    }

    private static Object copy(Object node) {
        return normalize(node);
    }
}
