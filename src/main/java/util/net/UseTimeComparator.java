package util.net;

import java.util.Comparator;

/**
 * Orders sequences by start, then by end; sequences with equal start and end compare as equal.
 */
class UseTimeComparator implements Comparator<Analyser.Sequence> {

        @Override
        public int compare(Analyser.Sequence seq1, Analyser.Sequence seq2) {
            if (seq1.start != seq2.start) {
                return (seq1.start < seq2.start) ? -1 : 1;
            }
            if (seq1.end != seq2.end) {
                return (seq1.end < seq2.end) ? -1 : 1;
            }
            return 0;
        }

    }
