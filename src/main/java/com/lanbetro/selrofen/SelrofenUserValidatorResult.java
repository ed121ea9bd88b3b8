/*
 * Holds the outcome for one user from a getUserInfo reply: the user, the server's API code, the
 * user's device nodes and the attestation and retention-bot flags. Nodes can be added one at a
 * time with appendNode. refreshErrorCode then changes the code to NO_VALID_DEVICES when no node
 * was collected, so it belongs after all nodes have been appended.
 */
package com.lanbetro.selrofen;

import com.lanbetro.interfaces.SelrofenUserInterface;
import com.selrofen.crypto.Node;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import timber.log.Timber;

public class SelrofenUserValidatorResult {
    private SelrofenUserInterface user;
    private SelrofenAPICode code;
    private Node[] nodes;

    // Should we check attestation
    private final Boolean checkedComplianceBotAttestation;
    // The attestation payload
    private final String attestationPayload;
    // Was this member part of a retention bot
    private final Boolean isRetentionBot;

    /**
     * SelrofenUserValidatorResult
     *
     * @param user                The user based on the associated server response
     * @param code                Response code from the server
     * @param nodes               Nodes for that user
     */
    public SelrofenUserValidatorResult(SelrofenUser user, SelrofenAPICode code, Node[] nodes, boolean hasAttestation,
                                    String attestationPayload, boolean isDataRetentionBot) {
        this.user = user;
        this.code = code;
        this.nodes = nodes;
        // The boolean arguments are boxed here and are never null, so the unboxing getters below
        // cannot fail.
        this.checkedComplianceBotAttestation = hasAttestation;
        this.attestationPayload = attestationPayload;
        this.isRetentionBot = isDataRetentionBot;
    }

    /**
     * Clears references
     */
    public void close() {
        // Leaves an empty array rather than null, so getNodes stays non-null, but a later
        // refreshErrorCode would then mark the user as having no valid devices.
        this.nodes = new Node[0];
    }

    public void updateUser(SelrofenUser updatedUser) {
        this.user = updatedUser;
    }

    public SelrofenUserInterface getUser() {
        return user;
    }

    public SelrofenAPICode getAPICode() {
        return code;
    }

    public boolean hasAttestation() {
        return checkedComplianceBotAttestation;
    }

    public boolean isDataRetentionBot() { return isRetentionBot; }

    public String getAttestationPayload() {
        return attestationPayload;
    }

    public Node[] getNodes() {
        return nodes;
    }

    /**
     * Each call copies the array into a list and back, so adding n nodes costs O(n) per call; a
     * null array starts a one-element array.
     */
    public void appendNode(Node node) {
        if (nodes != null) {
            List<Node> nodeList = new ArrayList<>(Arrays.asList(nodes));
            nodeList.add(node);
            nodes = nodeList.toArray(new Node[0]);
        } else {
            nodes = new Node[]{node};
        }
    }

    /**
     * A null or empty node array changes the held code object in place, and a code is left
     * untouched once any node is present.
     */
    public void refreshErrorCode() {
        if (nodes == null || nodes.length == 0) {
            Timber.d("Updating error code to -34");
            code.updateValue(SelrofenAPICode.NO_VALID_DEVICES);
        }
    }
}
