package app.scheduler;

import java.util.Collections;
import java.util.List;

/**
 * A single fixed event at time 0 whose segments apply from time 0 onward.
 */
final class FixedSegmentIndex implements o1.d_2 {
    private final List<o1.a_2> segments;

    public FixedSegmentIndex(List<o1.a_2> list) {
        this.segments = list;
    }

    @Override
    public int b(long time) {
        // Negative times map to index 0 and all other times to -1.
        return time < 0 ? 0 : -1;
    }

    @Override
    public long e(int index) {
        // Index 0 is the only valid index.
        z1.a_2.a(index == 0);
        return 0L;
    }

    @Override
    public List<o1.a_2> h(long time) {
        // Before time 0 there are no segments.
        return time >= 0 ? this.segments : Collections.emptyList();
    }

    @Override
    public int k() {
        return 1;
    }
}
