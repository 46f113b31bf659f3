package app.scheduler;

import java.util.ArrayDeque;
import java.util.PriorityQueue;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.text.Subtitle;
import com.google.android.exoplayer2.text.SubtitleDecoder;
import com.google.android.exoplayer2.text.SubtitleInputBuffer;
import com.google.android.exoplayer2.text.SubtitleOutputBuffer;
import com.google.android.exoplayer2.util.Assertions;

/**
 * Pools of ten input buffers and two output buffers bound the work in flight. dequeueInputBuffer()
 * returns null when no input buffer is free, and dequeueOutputBuffer() returns null when no buffer is free.
 */
abstract class PacketScheduler implements SubtitleDecoder {
    private Task dequeuedInput;
    private long positionUs;
    private long nextOrder;
    private final ArrayDeque<Task> freeInputs = new ArrayDeque<>();
    private final ArrayDeque<SubtitleOutputBuffer> freeOutputs = new ArrayDeque<>();
    private final PriorityQueue<Task> queue = new PriorityQueue<>();

    @Override
    public void release() {
    }

    public PacketScheduler() {
        for (int index = 0; index < 10; index++) {
            this.freeInputs.add(new Task());
        }
        for (int index = 0; index < 2; index++) {
            this.freeOutputs.add(new Buffer());
        }
    }

    @Override
    public void flush() {
        // Resets the order counter and the clock, then returns every queued input buffer and any
        // open input buffer to the pool.
        this.nextOrder = 0L;
        this.positionUs = 0L;
        while (!this.queue.isEmpty()) {
            releaseInputBuffer(this.queue.poll());
        }
        Task inputBuffer = this.dequeuedInput;
        if (inputBuffer != null) {
            releaseInputBuffer(inputBuffer);
            this.dequeuedInput = null;
        }
    }

    @Override
    public void setPositionUs(long time) {
        this.positionUs = time;
    }

    @Override
    public SubtitleInputBuffer dequeueInputBuffer() {
        // Only one input buffer may be held at a time. It has to be handed back through
        // queueInputBuffer() before dequeueInputBuffer() is called again.
        Assertions.checkState(this.dequeuedInput == null);
        if (this.freeInputs.isEmpty()) {
            return null;
        }
        Task inputBuffer = this.freeInputs.pollFirst();
        this.dequeuedInput = inputBuffer;
        return inputBuffer;
    }

    // Returns the next output for a queued input buffer whose time has been reached, or null.
    @Override
    public SubtitleOutputBuffer dequeueOutputBuffer() {
        if (this.freeOutputs.isEmpty()) {
            return null;
        }
        while (!this.queue.isEmpty() && this.queue.peek().timeUs <= this.positionUs) {
            Task inputBuffer = this.queue.poll();
            SubtitleOutputBuffer output;
            // An input buffer flagged as end of stream yields an output buffer marked so and is
            // never passed to decode.
            if (inputBuffer.isEndOfStream()) {
                output = this.freeOutputs.pollFirst();
                output.addFlag(C.BUFFER_FLAG_END_OF_STREAM);
            } else {
                decode(inputBuffer);
                // When the subclass has no new subtitle data, or the input buffer is decode-only
                // after createSubtitle(), the input buffer is dropped and the loop tries the next
                // due one.
                if (!isNewSubtitleDataAvailable()) {
                    releaseInputBuffer(inputBuffer);
                    continue;
                }
                Subtitle subtitle = createSubtitle();
                if (inputBuffer.isDecodeOnly()) {
                    releaseInputBuffer(inputBuffer);
                    continue;
                }
                output = this.freeOutputs.pollFirst();
                output.setContent(inputBuffer.timeUs, subtitle, Long.MAX_VALUE);
            }
            // The input buffer goes back to the pool even on success; only the output buffer leaves
            // this class.
            releaseInputBuffer(inputBuffer);
            return output;
        }
        return null;
    }

    @Override
    public void queueInputBuffer(SubtitleInputBuffer input) {
        // The input has to be the input buffer returned by the last dequeueInputBuffer() call.
        Assertions.checkArgument(input == this.dequeuedInput);
        Task inputBuffer = this.dequeuedInput;
        // Decode-only input buffers are returned to the pool and never queued.
        if (inputBuffer.isDecodeOnly()) {
            releaseInputBuffer(inputBuffer);
        } else {
            Task queued = this.dequeuedInput;
            // The increasing sortOrder keeps input buffers with equal times in submission order.
            long order = this.nextOrder;
            this.nextOrder = 1 + order;
            queued.sortOrder = order;
            this.queue.add(queued);
        }
        this.dequeuedInput = null;
    }

    protected abstract Subtitle createSubtitle();

    protected abstract boolean isNewSubtitleDataAvailable();

    protected abstract void decode(SubtitleInputBuffer input);

    private void releaseInputBuffer(Task inputBuffer) {
        // clear() resets the input buffer before reuse.
        inputBuffer.clear();
        this.freeInputs.add(inputBuffer);
    }

    protected void releaseOutputBuffer(SubtitleOutputBuffer output) {
        output.clear();
        this.freeOutputs.add(output);
    }

    private final class Buffer extends SubtitleOutputBuffer {
        @Override
        public final void release() {
            // Releasing a buffer puts it back into the free pool, which lets dequeueOutputBuffer() produce output
            // again.
            PacketScheduler.this.releaseOutputBuffer(this);
        }
    }

    private static final class Task extends SubtitleInputBuffer implements Comparable<Task> {
        private long sortOrder;

        // Flagged input buffers sort last; otherwise by time, then by queue order.
        @Override
        public int compareTo(Task other) {
            boolean thisFlag = isEndOfStream();
            boolean otherFlag = other.isEndOfStream();
            int result = 1;
            if (thisFlag != otherFlag) {
                return isEndOfStream() ? 1 : -1;
            }
            long diff = this.timeUs - other.timeUs;
            if (diff == 0) {
                long orderDiff = this.sortOrder - other.sortOrder;
                if (orderDiff == 0) {
                    return 0;
                }
                if (orderDiff <= 0) {
                    result = -1;
                }
                return result;
            }
            if (diff <= 0) {
                result = -1;
            }
            return result;
        }
    }
}
