/*
 * Stand-in for the support library's DiffUtil, which no registry serves: the longest common
 * subsequence of two lists (by areItemsTheSame), dispatched as insert, remove and change
 * notifications. Moves are not detected; a moved item is a removal plus an insertion.
 */
package android.support.v7.util;

import android.support.v7.widget.RecyclerView;

public final class DiffUtil {

    private DiffUtil() {
    }

    public abstract static class Callback {
        public abstract int getOldListSize();

        public abstract int getNewListSize();

        public abstract boolean areItemsTheSame(int oldItemPosition, int newItemPosition);

        public abstract boolean areContentsTheSame(int oldItemPosition, int newItemPosition);
    }

    /**
     * detectMoves is ignored in this stub; the support library's DiffUtil reports moved items as
     * moves when it is true.
     */
    public static DiffResult calculateDiff(Callback callback, boolean detectMoves) {
        int oldSize = callback.getOldListSize();
        int newSize = callback.getNewListSize();
        // lengths[i][j]: longest common subsequence of old[i..] and new[j..]
        int[][] lengths = new int[oldSize + 1][newSize + 1];
        for (int i = oldSize - 1; i >= 0; i--) {
            for (int j = newSize - 1; j >= 0; j--) {
                lengths[i][j] = callback.areItemsTheSame(i, j) ? lengths[i + 1][j + 1] + 1
                        : Math.max(lengths[i + 1][j], lengths[i][j + 1]);
            }
        }
        int count = lengths[0][0];
        int[] oldMatches = new int[count];
        int[] newMatches = new int[count];
        int i = 0, j = 0, k = 0;
        while (k < count) {
            if (callback.areItemsTheSame(i, j) && lengths[i][j] == lengths[i + 1][j + 1] + 1) {
                oldMatches[k] = i++;
                newMatches[k++] = j++;
            } else if (lengths[i + 1][j] >= lengths[i][j + 1]) {
                i++;
            } else {
                j++;
            }
        }
        return new DiffResult(callback, oldMatches, newMatches, oldSize, newSize);
    }

    public static final class DiffResult {
        private final Callback callback;
        private final int[] oldMatches;
        private final int[] newMatches;
        private final int oldSize;
        private final int newSize;

        DiffResult(Callback callback, int[] oldMatches, int[] newMatches, int oldSize, int newSize) {
            this.callback = callback;
            this.oldMatches = oldMatches;
            this.newMatches = newMatches;
            this.oldSize = oldSize;
            this.newSize = newSize;
        }

        /**
         * Walks the matches front to back, so every position sent is already the item's position
         * in the new list.
         */
        public void dispatchUpdatesTo(RecyclerView.Adapter adapter) {
            int previousOld = -1;
            int previousNew = -1;
            for (int k = 0; k <= oldMatches.length; k++) {
                int matchOld = k < oldMatches.length ? oldMatches[k] : oldSize;
                int matchNew = k < newMatches.length ? newMatches[k] : newSize;
                if (matchOld - previousOld > 1) {
                    adapter.notifyItemRangeRemoved(previousNew + 1, matchOld - previousOld - 1);
                }
                if (matchNew - previousNew > 1) {
                    adapter.notifyItemRangeInserted(previousNew + 1, matchNew - previousNew - 1);
                }
                if (k < oldMatches.length && !callback.areContentsTheSame(matchOld, matchNew)) {
                    adapter.notifyItemRangeChanged(matchNew, 1);
                }
                previousOld = matchOld;
                previousNew = matchNew;
            }
        }
    }
}
