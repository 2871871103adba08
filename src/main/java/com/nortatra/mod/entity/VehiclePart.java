/*
 * Gives a vehicle an extra hitbox entity that skips its own block collision and passes damage,
 * interaction, block-pick and identity checks to its parent VehicleEntity. Its size changes only
 * through resize, which rebuilds the dimensions just when the width or height differs. The offset
 * is fixed at construction and read back through offsetSign. It carries no synced data and is
 * never saved.
 */
package com.nortatra.mod.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.entity.PartEntity;

import org.jetbrains.annotations.Nullable;

/**
 * Invisible {@link PartEntity} hitbox extending the owner vehicle. Damage, interaction
 * and pick results are forwarded to the parent; the size is only refreshed when it changes.
 */
public class VehiclePart extends PartEntity<VehicleEntity> {

    /**
     * Stored as given and returned unchanged by offsetSign; nothing else here reads it.
     */
    private final double offset;
    /** Current dimensions of this part. */
    private EntityDimensions size = EntityDimensions.scalable(1.0f, 1.0f);

    public VehiclePart(VehicleEntity parent, double offset) {
        super(parent);
        this.offset = offset;
        this.noPhysics = true;
    }

    void resize(float width, float height) {
        EntityDimensions next = EntityDimensions.scalable(width, height);
        // Compared first so refreshDimensions, which rebuilds the bounding box, runs only on a
        // real size change.
        if (!next.equals(size)) {
            size = next;
            refreshDimensions();
        }
    }

    double offsetSign() {
        return offset;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag compound) {
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag compound) {
    }

    @Override
    public EntityDimensions getDimensions(Pose pose) {
        return size;
    }

    @Override
    public boolean isPickable() {
        // Stops being targetable as soon as the parent vehicle is removed.
        return !this.getParent().isRemoved();
    }

    @Override
    public boolean canBeCollidedWith() {
        return true;
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // The part's own invulnerability is checked first; the result is true only if the parent
        // accepts the damage.
        return !this.isInvulnerableTo(source) && this.getParent().hurt(source, amount);
    }

    @Override
    public InteractionResult interact(Player player, InteractionHand hand) {
        return this.getParent().interact(player, hand);
    }

    @Override
    public InteractionResult interactAt(Player player, Vec3 hitVec, InteractionHand hand) {
        // hitVec is relative to this part, so adding the part-to-parent offset rebases it; for
        // example, part at x 12, parent at 10, hit 0.5 becomes 2.5.
        return this.getParent().interactAt(player,
                hitVec.add(this.position().subtract(this.getParent().position())), hand);
    }

    @Override
    public boolean is(Entity entity) {
        // Makes checks against the parent also match this part.
        return this == entity || this.getParent() == entity;
    }

    @Override
    @Nullable
    public ItemStack getPickResult() {
        return this.getParent().getPickResult();
    }

    @Override
    public boolean shouldBeSaved() {
        // Kept out of saved data, matching the empty save hooks.
        return false;
    }
}
