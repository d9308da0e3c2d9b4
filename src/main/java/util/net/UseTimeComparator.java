package util.net;

import java.util.Comparator;

/**
 * Orders seq1 first only when neither its start nor its end is later; any other pair sorts it
 * after.
 */
class UseTimeComparator implements Comparator<Analyser.Sequence> {

        @Override
        public int compare(Analyser.Sequence seq1, Analyser.Sequence seq2) {
            return ((seq1.start <= seq2.start) && (seq1.end <= seq2.end)) ? -1 : 1;
        }

    }
