package ltd.pte.houdini.driven.misc;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

/**
 * A trie of keys that finds every key holding the search term's characters in order, skipping any
 * characters between them, ignoring case: "ya" finds "Toyota", "bmw 3" finds "BMW 320i".
 */
public class SkippingTrie {
    private final Node root = new Node();

    public SkippingTrie(String[] keys) {
        for (String key : keys) {
            if (key == null) {
                continue;
            }
            Node node = root;
            for (char c : key.toLowerCase().toCharArray()) {
                Node next = node.children.get(c);
                if (next == null) {
                    next = new Node();
                    node.children.put(c, next);
                }
                node = next;
            }
            node.keys.add(key);
        }
    }

    /**
     * Each matching key once, in the trie's order.
     */
    public ArrayList<String> search(String term) {
        ArrayList<String> found = new ArrayList<>();
        collect(root, term == null ? "" : term.toLowerCase(), 0, found);
        return found;
    }

    private void collect(Node node, String term, int matched, ArrayList<String> found) {
        if (matched == term.length()) {
            addAll(node, found);
            return;
        }
        for (Map.Entry<Character, Node> child : node.children.entrySet()) {
            int next = child.getKey() == term.charAt(matched) ? matched + 1 : matched;
            collect(child.getValue(), term, next, found);
        }
    }

    private void addAll(Node node, ArrayList<String> found) {
        found.addAll(node.keys);
        for (Node child : node.children.values()) {
            addAll(child, found);
        }
    }

    private static class Node {
        final TreeMap<Character, Node> children = new TreeMap<>();
        final ArrayList<String> keys = new ArrayList<>();
    }
}
