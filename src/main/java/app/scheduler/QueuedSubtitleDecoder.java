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
 * Pools of ten input tasks and two output buffers bound the work in flight. dequeueInputBuffer()
 * returns null when no task is free, and dequeueOutputBuffer() returns null when no buffer is free.
 */
abstract class QueuedSubtitleDecoder implements SubtitleDecoder {
    private Task current;
    private long now;
    private long nextOrder;
    private final ArrayDeque<Task> freeTasks = new ArrayDeque<>();
    private final ArrayDeque<SubtitleOutputBuffer> freeBuffers = new ArrayDeque<>();
    private final PriorityQueue<Task> queue = new PriorityQueue<>();

    @Override
    public void release() {
    }

    public QueuedSubtitleDecoder() {
        for (int index = 0; index < 10; index++) {
            this.freeTasks.add(new Task());
        }
        for (int index = 0; index < 2; index++) {
            this.freeBuffers.add(new Buffer());
        }
    }

    @Override
    public void flush() {
        // Resets the order counter and the clock, then returns every queued task and any open
        // input task to the pool.
        this.nextOrder = 0L;
        this.now = 0L;
        while (!this.queue.isEmpty()) {
            recycleTask(this.queue.poll());
        }
        Task task = this.current;
        if (task != null) {
            recycleTask(task);
            this.current = null;
        }
    }

    @Override
    public void setPositionUs(long time) {
        this.now = time;
    }

    @Override
    public SubtitleInputBuffer dequeueInputBuffer() {
        // Only one input task may be held at a time. It has to be handed back through queueInputBuffer()
        // before dequeueInputBuffer() is called again.
        Assertions.checkState(this.current == null);
        if (this.freeTasks.isEmpty()) {
            return null;
        }
        Task task = this.freeTasks.pollFirst();
        this.current = task;
        return task;
    }

    // Returns the next output for a queued task whose time has been reached, or null.
    @Override
    public SubtitleOutputBuffer dequeueOutputBuffer() {
        if (this.freeBuffers.isEmpty()) {
            return null;
        }
        while (!this.queue.isEmpty() && this.queue.peek().timeUs <= this.now) {
            Task task = this.queue.poll();
            SubtitleOutputBuffer output;
            // A task flagged as end of stream yields a buffer marked so and is never passed to
            // prepareTask.
            if (task.isEndOfStream()) {
                output = this.freeBuffers.pollFirst();
                output.addFlag(C.BUFFER_FLAG_END_OF_STREAM);
            } else {
                prepareTask(task);
                // When the subclass is not ready, or the task is decode-only after createFormat(),
                // the task is dropped and the loop tries the next due task.
                if (!isReady()) {
                    recycleTask(task);
                    continue;
                }
                Subtitle format = createFormat();
                if (task.isDecodeOnly()) {
                    recycleTask(task);
                    continue;
                }
                output = this.freeBuffers.pollFirst();
                output.setContent(task.timeUs, format, Long.MAX_VALUE);
            }
            // The task goes back to the pool even on success; only the buffer leaves this class.
            recycleTask(task);
            return output;
        }
        return null;
    }

    @Override
    public void queueInputBuffer(SubtitleInputBuffer input) {
        // The input has to be the task returned by the last dequeueInputBuffer() call.
        Assertions.checkArgument(input == this.current);
        Task task = this.current;
        // Decode-only tasks are returned to the pool and never queued.
        if (task.isDecodeOnly()) {
            recycleTask(task);
        } else {
            Task queued = this.current;
            // The increasing sortOrder keeps tasks with equal times in submission order.
            long order = this.nextOrder;
            this.nextOrder = 1 + order;
            queued.sortOrder = order;
            this.queue.add(queued);
        }
        this.current = null;
    }

    protected abstract Subtitle createFormat();

    protected abstract boolean isReady();

    protected abstract void prepareTask(SubtitleInputBuffer input);

    private void recycleTask(Task task) {
        // clear() resets the task before reuse.
        task.clear();
        this.freeTasks.add(task);
    }

    protected void recycleBuffer(SubtitleOutputBuffer output) {
        output.clear();
        this.freeBuffers.add(output);
    }

    private final class Buffer extends SubtitleOutputBuffer {
        @Override
        public final void release() {
            // Releasing a buffer puts it back into the free pool, which lets dequeueOutputBuffer() produce output
            // again.
            QueuedSubtitleDecoder.this.recycleBuffer(this);
        }
    }

    private static final class Task extends SubtitleInputBuffer implements Comparable<Task> {
        private long sortOrder;

        // Flagged tasks sort last; otherwise by time, then by queue order.
        @Override
        public int compareTo(Task task) {
            boolean thisFlag = isEndOfStream();
            boolean otherFlag = task.isEndOfStream();
            int result = 1;
            if (thisFlag != otherFlag) {
                return isEndOfStream() ? 1 : -1;
            }
            long diff = this.timeUs - task.timeUs;
            if (diff == 0) {
                long orderDiff = this.sortOrder - task.sortOrder;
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
