package com.nortatra.mod.entity;

import com.nortatra.mod.sim.DriverInput;
import com.nortatra.mod.sim.DynamicState;

/**
 * Ring buffer of recently predicted ticks on the client, holding each tick's
 * input, resulting state and position so that unacknowledged inputs can be
 * replayed after a server correction.
 *
 * <p>Every buffer is preallocated at {@link #CAPACITY}; recording and
 * overwriting entries allocate nothing.
 */
final class ClientPrediction {
    private static final int CAPACITY = 128;

    private final int[] sequence = new int[CAPACITY];
    private final DriverInput[] inputs = new DriverInput[CAPACITY];
    private final DynamicState[] states = new DynamicState[CAPACITY];
    private final double[] x = new double[CAPACITY];
    private final double[] y = new double[CAPACITY];
    private final double[] z = new double[CAPACITY];
    private final double[] verticalVelocity = new double[CAPACITY];
    private int head;
    private int size;

    private int nextSequence = 1;
    private int lastAcknowledged;

    /** Set once the server's sequence numbering has been adopted; reset by {@link #clear()}. */
    boolean synced;

    ClientPrediction() {
        // Every slot gets its own objects up front, so record and overwrite only ever copy into
        // existing instances.
        for (int i = 0; i < CAPACITY; i++) {
            inputs[i] = new DriverInput();
            states[i] = new DynamicState();
        }
    }

    /** The number to stamp on the next input sent to the server. */
    int nextSequence() {
        return nextSequence++;
    }

    /** Records one predicted tick. Overwrites the oldest entry once full. */
    void record(int seq, DriverInput predictedInputs, DynamicState state, double positionX,
            double positionY, double positionZ, double verticalVel) {
        // One past the newest entry. When the buffer is full this lands on head, so the oldest
        // entry is overwritten and head moves on. Example: head 5, size 128 gives slot 5, and head
        // becomes 6.
        int slot = (head + size) % CAPACITY;
        if (size == CAPACITY) {
            head = (head + 1) % CAPACITY;
        } else {
            size++;
        }
        sequence[slot] = seq;
        inputs[slot].copyFrom(predictedInputs);
        states[slot].copyFrom(state);
        x[slot] = positionX;
        y[slot] = positionY;
        z[slot] = positionZ;
        verticalVelocity[slot] = verticalVel;
    }

    /** Buffer index of the prediction for {@code seq}, or -1 when it is gone. */
    int find(int seq) {
        for (int i = 0; i < size; i++) {
            int slot = (head + i) % CAPACITY;
            if (sequence[slot] == seq) {
                return slot;
            }
        }
        return -1;
    }

    /** Discards every prediction the server has already absorbed. */
    void acknowledge(int seq) {
        // Max keeps the value from moving backwards when an older acknowledgement arrives late.
        lastAcknowledged = Math.max(lastAcknowledged, seq);
        // Stops at the first entry newer than seq. This assumes entries were recorded in ascending
        // sequence order.
        while (size > 0 && sequence[head] <= seq) {
            head = (head + 1) % CAPACITY;
            size--;
        }
    }

    int lastAcknowledged() {
        return lastAcknowledged;
    }

    /** Adopts the server's sequence numbering. */
    void adopt(int serverSequence) {
        acknowledge(serverSequence);
        // Never lowers the counter, so numbers already stamped are not reused. Server 40 with a
        // client counter of 12 gives 41 next.
        nextSequence = Math.max(nextSequence, serverSequence + 1);
        synced = true;
    }

    int size() {
        return size;
    }

    /** Iteration in recording order, oldest first. */
    int indexAt(int i) {
        // i runs from 0 to size - 1. The result is a slot for the *At accessors and overwrite.
        return (head + i) % CAPACITY;
    }

    int sequenceAt(int index) {
        return sequence[index];
    }

    DriverInput inputAt(int index) {
        return inputs[index];
    }

    DynamicState stateAt(int index) {
        return states[index];
    }

    double xAt(int index) {
        return x[index];
    }

    double yAt(int index) {
        return y[index];
    }

    double zAt(int index) {
        return z[index];
    }

    /** Replaces one buffered entry with its re-simulated counterpart. */
    void overwrite(int index, DynamicState state, double positionX, double positionY,
            double positionZ, double verticalVel) {
        states[index].copyFrom(state);
        x[index] = positionX;
        y[index] = positionY;
        z[index] = positionZ;
        verticalVelocity[index] = verticalVel;
    }

    void clear() {
        // Sequence counters and the preallocated objects are kept; only the window and sync flag
        // reset.
        head = 0;
        size = 0;
        synced = false;
    }
}
