/*
 * Wraps a ContentNode as a CuePoint at the given position, passing the node's id and label up with
 * 1 as the fourth argument at position 0 and 2 elsewhere.
 */
package com.ixletor.rogers.raptv.application.service.model;

import com.ixletor.vstb.exposed.model.CuePoint;

import java.io.Serializable;

public final class NodeCuePoint extends CuePoint implements Serializable {

    private final ContentNode node;
    private final String rootName;

    public NodeCuePoint(final ContentNode node, final int cuePosition) {
        super(node.getContentId(), cuePosition, 0, (cuePosition == 0 ? 1 : 2), "", false, node.getLabel());
        this.node = node;
        // Computed once here, so later changes to the tree are not reflected.
        this.rootName = this.node != null ? this.node.getRootLevelName() : null;
    }

    public final ContentNode getNode() {
        return node;
    }

    public final String getRootName() {
        return rootName;
    }
}
