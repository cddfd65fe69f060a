/*
 * Models one node of a content hierarchy with an id, path, title, label, level, visited flag,
 * multi-valued attributes and optional per-level names. Nodes link to a parent and to a next node
 * through setters that callers wire up themselves. getRootLevelName climbs the parent links and
 * reads the level-name map stored on the topmost node.
 */
package com.ixletor.rogers.raptv.application.service.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public final class ContentNode implements Serializable {

    // content identifier
    private String contentId;

    private String path;

    // title of the node
    private String title;

    // level of the node
    private int level;

    /**
     * Nothing here sets this link automatically, so callers chain nodes through setNext.
     */
    private ContentNode next;

    /**
     * getRootLevelName follows this link until it finds null, and treats the node where it stops
     * as the root.
     */
    private ContentNode parent;

    // label of the content
    private String label;

    // whether this node was already visited
    private boolean visited;

    // names of levels, keyed by level
    private Map<Integer, String> levelNames;

    /**
     * Created in the constructor and never replaced, so addAttribute can rely on it being
     * non-null.
     */
    private final Map<String, Set<String>> attributes;

    public ContentNode() {
        attributes = new HashMap<>();
    }


    public final String getContentId() {
        return contentId;
    }

    public final void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public final void setTitle(final String title) {
        this.title = title;
    }

    public final String getLabel() {
        return label;
    }

    public final void setLabel(String label) {
        this.label = label;
    }

    public final void setLevel(int level) {
        this.level = level;
    }

    public final void addAttribute(String name, String value) {

        // get attribute values
        final Set<String> attributeValues = attributes.get(name);
        // The first value for a name creates an ordered set; LinkedHashSet keeps insertion order
        // and drops repeats, e.g. adding "hd" twice stores it once.
        if (attributeValues == null) {

            attributes.put(name, new LinkedHashSet<String>());
        }
        // append the attribute value
        attributes.get(name).add(value);
    }

    /**
     * Returns the live set, or null for a name that was never added.
     */
    public final Set<String> getAttributeValues(final String name) {
        return attributes.get(name);
    }

    public final boolean isVisited() {
        return visited;
    }

    public final void markVisited() {
        this.visited = true;
    }

    public final String getPath() {
        return path;
    }

    public final void setPath(String path) {
        this.path = path;
    }

    public final void addLevelName(final int level, final String name) {

        // The map is created lazily, so a root node without level names makes getRootLevelName
        // return null.
        if (levelNames == null) {
            levelNames = new HashMap<>();
        }
        levelNames.put(level, name);
    }

    public final void setNext(final ContentNode node) {
        this.next = node;
    }

    public final ContentNode getNext() {
        return next;
    }

    public final ContentNode getParent() {
        return parent;
    }

    public final void setParent(final ContentNode parent) {
        this.parent = parent;
    }

    // walks up to the topmost parent and returns its name for the highest level
    public final String getRootLevelName() {

        ContentNode node = this;

        while (node.parent != null) {
            node = node.parent;
        }

        final Map<Integer, String> localNames = node.levelNames != null ?
                new HashMap<Integer, String>(node.levelNames) : null;

        final String rootLevelName;

        if (localNames != null) {

            // Starting at -1 means an empty map looks up key -1 and yields null; keys {0, 1, 2}
            // give rootLevel 2 and the name stored under 2.
            int rootLevel = -1;
            for (int level : localNames.keySet()) {
                rootLevel = level > rootLevel ? level : rootLevel;
            }
            rootLevelName = localNames.get(rootLevel);

        } else {

            rootLevelName = null;
        }

        return rootLevelName;
    }
}
