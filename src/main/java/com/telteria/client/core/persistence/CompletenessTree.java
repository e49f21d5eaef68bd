/*
 * Records which paths are known to be fully loaded, or loaded for particular query ids, as sets
 * held in an ImmutableTree whose returned copies replace the field. A set containing null marks a
 * node whose data is all loaded; otherwise the set lists the query ids that completed there.
 * Marking checks isMarkedComplete first, so repeated marks change nothing and return false.
 */
package com.telteria.client.core.persistence;

import com.telteria.client.core.Path;
import com.telteria.client.core.utilities.ImmutableTree;
import com.telteria.client.core.utilities.Predicate;
import com.telteria.client.utilities.Pair;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CompletenessTree {

    private static final Predicate<Set> LOADS_ALL_DATA_PREDICATE = new  Predicate<Set>() {
        @Override
        public boolean evaluate(Set params) {
            return params.contains(null);
        }
    };

    private ImmutableTree<Set> completenessTree;

    /**
     * Replays each stored pair through the same marking logic, so already-covered entries are
     * skipped.
     */
    public CompletenessTree(List<Pair<Path, String>> completes) {
        completenessTree = new ImmutableTree<Set>(null);
        for (Pair<Path, String> complete : completes) {
            Path path = complete.getFirst();
            String params = complete.getSecond();
            this.markCompleteInternal(path, params);
        }

    }

    public boolean isMarkedComplete(Path path, String optQueryId) {
        boolean complete = true;
        // A null-holding set found by findRootMostMatchingPath for this path makes it complete for
        // any query id.
        if (completenessTree.findRootMostMatchingPath(path, LOADS_ALL_DATA_PREDICATE) == null) {
            if (optQueryId == null) {
                complete = false;
            } else {
                Set set = completenessTree.get(path);
                if (set == null || !set.contains(optQueryId)) {
                    complete = false;
                }
            }
        }
        return complete;
    }

    public void reset() {
        completenessTree = new ImmutableTree<Set>(null);
    }

    public boolean markComplete(Path path, String optQueryId) {
        return this.markCompleteInternal(path, optQueryId);
    }

    private boolean markCompleteInternal(Path path, String optQueryId) {
        if (this.isMarkedComplete(path, optQueryId)) {
            return false;
        } else {
            if (optQueryId == null) {
                Set paramSet = new HashSet<String>(Arrays.asList((String) null));
                // Stores a one-node tree holding only the null marker at path, and keeps the tree
                // returned by setTree.
                completenessTree = completenessTree.setTree(path, new ImmutableTree<Set>(paramSet));
            } else {
                Set paramSet = completenessTree.get(path);
                if (paramSet == null) {
                    paramSet = new HashSet<String>();
                    completenessTree = completenessTree.set(path, paramSet);
                }
                // The set is changed in place; when it already existed, the tree field is not
                // reassigned.
                paramSet.add(optQueryId);
            }
            return true;
        }
    }

}
