package app.scheduler;

import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.Subtitle;
import com.google.android.exoplayer2.util.Assertions;

import java.util.Collections;
import java.util.List;

/**
 * A single fixed event at time 0 whose cues apply from time 0 onward.
 */
final class FixedSegmentIndex implements Subtitle {
    private final List<Cue> cues;

    public FixedSegmentIndex(List<Cue> cues) {
        this.cues = cues;
    }

    @Override
    public int getNextEventTimeIndex(long time) {
        // Negative times map to index 0 and all other times to -1.
        return time < 0 ? 0 : -1;
    }

    @Override
    public long getEventTime(int index) {
        // Index 0 is the only valid index.
        Assertions.checkArgument(index == 0);
        return 0L;
    }

    @Override
    public List<Cue> getCues(long time) {
        // Before time 0 there are no cues.
        return time >= 0 ? this.cues : Collections.emptyList();
    }

    @Override
    public int getEventTimeCount() {
        return 1;
    }
}
