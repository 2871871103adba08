package com.nortatra.mod.entity;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;

/**
 * Seat assignment for a vehicle's passengers, keyed by entity id. Occupancy is derived
 * by scanning the live passenger list rather than cached; when several passengers hold
 * the same seat, {@link #occupant occupant} answers with the first of them.
 */
final class VehicleSeating {

    /** Seat index by passenger id. Replaced by a fresh copy on every change. */
    private CompoundTag assignments = new CompoundTag();

    /**
     * Keys are runtime entity ids as decimal strings. -1 means no seat is assigned.
     */
    int seatOf(Entity passenger) {
        String key = Integer.toString(passenger.getId());
        return assignments.contains(key) ? assignments.getInt(key) : -1;
    }

    boolean isOccupied(int index, List<Entity> passengers) {
        for (Entity passenger : passengers) {
            if (seatOf(passenger) == index) {
                return true;
            }
        }
        return false;
    }

    /** The current occupant of a seat, or null when free. */
    Entity occupant(int index, List<Entity> passengers) {
        for (Entity passenger : passengers) {
            if (seatOf(passenger) == index) {
                return passenger;
            }
        }
        return null;
    }

    void assign(Entity passenger, int index) {
        // Copy-on-write: a tag handed out earlier by tag() is never changed afterwards. assign
        // does not check whether the seat is already taken.
        CompoundTag updated = assignments.copy();
        updated.putInt(Integer.toString(passenger.getId()), index);
        assignments = updated;
    }

    /** Passengers leaving the vehicle give their seat back immediately. */
    void release(Entity passenger) {
        CompoundTag updated = assignments.copy();
        updated.remove(Integer.toString(passenger.getId()));
        assignments = updated;
    }

    /** Sweeps entries of passengers that are no longer in the given list. */
    void retain(List<Entity> passengers) {
        // Rebuilt from scratch, so entries for ids absent from the list are dropped and unassigned
        // passengers stay unassigned.
        CompoundTag updated = new CompoundTag();
        for (Entity passenger : passengers) {
            String key = Integer.toString(passenger.getId());
            if (assignments.contains(key)) {
                updated.putInt(key, assignments.getInt(key));
            }
        }
        assignments = updated;
    }

    CompoundTag tag() {
        return assignments;
    }

    void load(CompoundTag tag) {
        // Copied so that later changes by the caller to its tag do not reach the assignments.
        assignments = tag.copy();
    }
}
