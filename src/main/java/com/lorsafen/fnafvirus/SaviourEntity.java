/*
 * Drives a server-side companion mob that, once a player comes within seven blocks, trails that
 * player at three to seven blocks while reciting one of two scripted chat dialogues, then leaves
 * rewards and removes itself. Each server tick, tick() first resolves the owner, which is fixed by
 * configureAutonomous or claimed as the nearest player. It then announces the spawn once, turns to
 * face the owner and sends a "Find me" hint after 100 ticks. Only after activation do following,
 * door handling, footsteps and dialogue run, in that order. The opened-doors map is shared by
 * manageDoors, closeAllDoors and both removal paths, so doors it opened and still tracks are shut
 * before discard.
 */
package com.lorsafen.fnafvirus;

import com.geckolib.animatable.GeoEntity;
import com.geckolib.animatable.instance.AnimatableInstanceCache;
import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.util.GeckoLibUtil;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

public final class SaviourEntity extends PathfinderMob implements GeoEntity {
    /**
     * Squared distances: 49 is 7 blocks and 9 is 3 blocks, so activation uses the same 7-block
     * radius as the upper edge of the 3 to 7 block follow band.
     */
    private static final double ACTIVATION_DISTANCE_SQR = 49.0;
    private static final double MIN_FOLLOW_DISTANCE_SQR = 9.0;
    private static final double MAX_FOLLOW_DISTANCE_SQR = 49.0;
    /**
     * Also spaces the dialogue: tickDialogue sets the cooldown to 99 and the next line is sent on
     * the tick the countdown has reached zero, giving one line every 100 ticks.
     */
    private static final int CHAT_INTERVAL_TICKS = 100;
    /**
     * 20 * 60 = 1200 ticks, one minute at 20 ticks per second, used for each of the three effects
     * applied when a command-summoned instance is hit.
     */
    private static final int PUNISHMENT_EFFECT_TICKS = 20 * 60;
    /**
     * Played when autonomousAppearance is 1; the last line is sent on the same tick that
     * completeVisit drops the rewards.
     */
    private static final String[] FIRST_DIALOGUE = {
            "<SAVIOUR> Hello.",
            "<SAVIOUR> Don’t be afraid",
            "<SAVIOUR> I won’t hurt you",
            "<SAVIOUR> ...",
            "<SAVIOUR> You’d better be careful tonight",
            "<SAVIOUR> Tonight, the one everyone fears will come",
            "<SAVIOUR> Don’t try to hide",
            "<SAVIOUR> He knows where you are",
            "<SAVIOUR> He’s already on his way",
            "<SAVIOUR> ...",
            "<SAVIOUR> I have to go",
            "<SAVIOUR> We’ll meet again",
            "<SAVIOUR> ...",
            "<SAVIOUR> At least, I hope we will",
            "<SAVIOUR> I think you’ll need this"
    };
    /**
     * Played when autonomousAppearance is 2.
     */
    private static final String[] SECOND_DIALOGUE = {
            "<SAVIOUR> Hello",
            "<SAVIOUR> I’m glad you survived",
            "<SAVIOUR> ...",
            "<SAVIOUR> Today is another strange day, isn’t it?",
            "<SAVIOUR> The creatures are on edge today because of him",
            "<SAVIOUR> He and those four are breaking the rules of the game",
            "<SAVIOUR> ...",
            "<SAVIOUR> They shouldn’t be here",
            "<SAVIOUR> ...",
            "<SAVIOUR> Delete the file that ended up in the game by mistake",
            "<SAVIOUR> Save them",
            "<SAVIOUR> Let them rest in peace",
            "<SAVIOUR> ...",
            "<SAVIOUR> I have to go.",
            "<SAVIOUR> ...",
            "<SAVIOUR> Unfortunately, there’s nothing I can do to help you",
            "<SAVIOUR> Take care of yourself."
    };

    private final AnimatableInstanceCache animationCache = GeckoLibUtil.createInstanceCache(this);
    /**
     * Door position mapped to the game time it was opened; held only in memory and not written by
     * addAdditionalSaveData.
     */
    private final Map<BlockPos, Long> openedDoors = new HashMap<>();

    /**
     * Null until configureAutonomous or getOwnerOrNearest sets it; once set, only that player is
     * followed.
     */
    private UUID ownerId;
    /**
     * 0 for command summons, which never talk; 1 or 2 selects the dialogue, the floor block and
     * the paper name.
     */
    private int autonomousAppearance;
    private boolean commandSummoned;
    private boolean spawnAnnounced;
    private boolean findMeSent;
    private boolean following;
    private int spawnTicks;
    private int dialogueIndex;
    private int dialogueCooldown;
    private int walkSoundIndex;
    private int walkSoundCooldown;
    private Vec3 lastFootstepPosition;
    /**
     * Set by whichever removal path runs first; tick, completeVisit and hurtServer check it so
     * rewards or punishment happen once.
     */
    private boolean removalTriggered;

    /**
     * No experience reward, and persistence is required so it is not despawned for being far from
     * players.
     */
    public SaviourEntity(EntityType<? extends SaviourEntity> type, Level level) {
        super(type, level);
        this.xpReward = 0;
        this.setPersistenceRequired();
    }

    /**
     * The health value never changes in practice, because hurtServer returns without calling
     * super.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 666.0)
                .add(Attributes.MOVEMENT_SPEED, 0.30D)
                .add(Attributes.FOLLOW_RANGE, 64.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.0);
    }

    /**
     * The appearance is clamped to 1..2, e.g. 5 becomes the second visit and 0 becomes the first;
     * clearing commandSummoned makes the entity immune to all damage.
     */
    public void configureAutonomous(ServerPlayer player, int appearance) {
        this.ownerId = player.getUUID();
        this.autonomousAppearance = Mth.clamp(appearance, 1, 2);
        this.commandSummoned = false;
    }

    /**
     * False while no owner is set, since equals with a null argument returns false.
     */
    public boolean belongsTo(ServerPlayer player) {
        return player.getUUID().equals(this.ownerId);
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
    }

    @Override
    public void tick() {
        super.tick();
        // Air is refilled and fire cleared every tick on both sides, before the server-only check,
        // so it cannot drown or burn.
        this.setAirSupply(this.getMaxAirSupply());
        this.clearFire();
        // Once removalTriggered is set the entity is being discarded, so no further logic runs.
        if (this.level().isClientSide() || this.removalTriggered) {
            return;
        }

        ServerPlayer owner = this.getOwnerOrNearest();
        // With no valid owner it stands still and skips everything else, including the spawn
        // announcement and the tick count.
        if (owner == null) {
            this.getNavigation().stop();
            return;
        }
        if (!this.spawnAnnounced) {
            this.announceSpawn(owner);
        }

        this.facePlayer(owner);
        this.spawnTicks++;

        // Sent once, on the 100th tick that has an owner; for the second appearance the block
        // coordinates are appended, e.g. " (12, 64, -30)".
        if (!this.findMeSent && this.spawnTicks >= CHAT_INTERVAL_TICKS) {
            this.findMeSent = true;
            String coordinates = this.autonomousAppearance == 2
                    ? " ("
                    + this.blockPosition().getX() + ", "
                    + this.blockPosition().getY() + ", "
                    + this.blockPosition().getZ() + ")"
                    : "";
            sendYellow(owner, "<SAVIOUR> Find me" + coordinates);
        }

        double distanceSqr = this.distanceToSqr(owner);
        // Activation is one-way: once within 7 blocks the flag stays set even if the player moves
        // off. Zeroing the cooldown makes the first line arrive this same tick, and the footstep
        // baseline starts here so earlier drift makes no sound.
        if (!this.following && distanceSqr <= ACTIVATION_DISTANCE_SQR) {
            this.following = true;
            this.dialogueCooldown = 0;
            this.lastFootstepPosition = this.position();
        }

        // Before activation it holds position, keeping only vertical motion so gravity still
        // applies.
        if (!this.following) {
            this.getNavigation().stop();
            this.setDeltaMovement(0.0, this.getDeltaMovement().y, 0.0);
            return;
        }

        this.followAtDistance(owner, distanceSqr);
        this.manageDoors();
        this.tickFootstepSounds();
        this.tickDialogue(owner);
    }

    /**
     * A set owner who is offline, in another level, dead or spectating yields null with no
     * fallback; without an owner the nearest living non-spectator in this level is claimed for
     * good.
     */
    private ServerPlayer getOwnerOrNearest() {
        ServerLevel level = (ServerLevel) this.level();
        if (this.ownerId != null) {
            ServerPlayer owner = level.getServer().getPlayerList().getPlayer(this.ownerId);
            if (owner != null && owner.level() == this.level() && owner.isAlive() && !owner.isSpectator()) {
                return owner;
            }
            return null;
        }
        ServerPlayer nearest = level.players().stream()
                .filter(LivingEntity::isAlive)
                .filter(player -> !player.isSpectator())
                .min(Comparator.comparingDouble(this::distanceToSqr))
                .orElse(null);
        if (nearest != null) {
            this.ownerId = nearest.getUUID();
        }
        return nearest;
    }

    /**
     * The sound plays at the player's position, so the owner hears it wherever the entity is.
     */
    private void announceSpawn(ServerPlayer player) {
        this.spawnAnnounced = true;
        player.level().playSound(
                null, player.getX(), player.getY(), player.getZ(), FnafVirusMod.GLOBAL_SPAWN.get(),
                SoundSource.HOSTILE, 1.0F, 1.0F
        );
        sendYellow(player, "SAVIOUR joined the game");
    }

    /**
     * Beyond 7 blocks it paths to the player; under 3 blocks it paths 4 blocks straight away
     * horizontally at speed 0.85; otherwise it stops. Example: 2 blocks east of the player, the
     * destination is 6 blocks east.
     */
    private void followAtDistance(ServerPlayer player, double distanceSqr) {
        if (distanceSqr > MAX_FOLLOW_DISTANCE_SQR) {
            this.getNavigation().moveTo(player, 1.0);
            return;
        }
        if (distanceSqr < MIN_FOLLOW_DISTANCE_SQR) {
            // Back away horizontally from the player
            Vec3 away = this.position().subtract(player.position());
            Vec3 horizontal = new Vec3(away.x, 0.0, away.z);
            // Directly above or below the player the horizontal direction cannot be normalized, so
            // it falls through to stopping.
            if (horizontal.lengthSqr() > 1.0E-4D) {
                Vec3 destination = this.position().add(horizontal.normalize().scale(4.0));
                this.getNavigation().moveTo(destination.x, destination.y, destination.z, 0.85);
                return;
            }
        }
        this.getNavigation().stop();
    }

    private void tickDialogue(ServerPlayer player) {
        // Command summons never talk and so never reach completeVisit.
        if (this.autonomousAppearance == 0) {
            return;
        }
        if (this.dialogueCooldown > 0) {
            this.dialogueCooldown--;
            return;
        }

        String[] dialogue = this.autonomousAppearance == 1 ? FIRST_DIALOGUE : SECOND_DIALOGUE;
        // Covers an index already at or past the end, such as one read from save data.
        if (this.dialogueIndex >= dialogue.length) {
            this.completeVisit(player);
            return;
        }

        sendYellow(player, dialogue[this.dialogueIndex++]);
        // The final line triggers completeVisit on the same tick, so the last message and the
        // rewards arrive together.
        if (this.dialogueIndex >= dialogue.length) {
            this.completeVisit(player);
        } else {
            this.dialogueCooldown = CHAT_INTERVAL_TICKS - 1;
        }
    }

    /**
     * Shuts tracked doors, overwrites the block under its feet whatever it was, drops an enchanted
     * golden apple and a named paper, reports the departure point, announces leaving, then
     * discards itself.
     */
    private void completeVisit(ServerPlayer player) {
        if (this.removalTriggered) {
            return;
        }
        this.removalTriggered = true;
        this.closeAllDoors();

        // Captured before discard so the recorded position is where the rewards were dropped.
        BlockPos departure = this.blockPosition();
        BlockPos floor = departure.below();
        this.level().setBlockAndUpdate(
                floor,
                (this.autonomousAppearance == 1 ? Blocks.GLOWSTONE : Blocks.DIAMOND_BLOCK).defaultBlockState()
        );

        this.dropReward(new ItemStack(Items.ENCHANTED_GOLDEN_APPLE));

        ItemStack paper = new ItemStack(Items.PAPER);
        String paperName = this.autonomousAppearance == 1
                ? "Survive"
                : "Stop the endless cycle of suffering, delete FNAF VIRUS MOD.jar";
        paper.set(DataComponents.CUSTOM_NAME, Component.literal(paperName).withStyle(ChatFormatting.LIGHT_PURPLE));
        this.dropReward(paper);

        CommonEvents.recordSaviourDeparture(player, departure);
        sendYellow(player, "SAVIOUR left the game");
        this.discard();
    }

    private void dropReward(ItemStack stack) {
        // Spawned 0.2 blocks above the entity's feet with the standard pickup delay.
        ItemEntity item = new ItemEntity(this.level(), this.getX(), this.getY() + 0.2, this.getZ(), stack);
        item.setDefaultPickUpDelay();
        this.level().addFreshEntity(item);
    }

    /**
     * Plays the walk clips in rotation only when horizontal movement since the last tick is at
     * least 0.02 blocks (squared 0.0004) and the previous clip's wait is over; steps during a wait
     * are dropped, not queued.
     */
    private void tickFootstepSounds() {
        if (this.walkSoundCooldown > 0) {
            this.walkSoundCooldown--;
        }

        Vec3 current = this.position();
        // Null after loading because the position is not saved, so the first tick only sets a
        // baseline.
        if (this.lastFootstepPosition == null) {
            this.lastFootstepPosition = current;
            return;
        }

        double dx = current.x - this.lastFootstepPosition.x;
        double dz = current.z - this.lastFootstepPosition.z;
        this.lastFootstepPosition = current;
        if (dx * dx + dz * dz < 0.0004D || this.walkSoundCooldown > 0) {
            return;
        }

        // Cycles through WALK_SOUNDS by modulo of an ever-growing counter.
        int index = this.walkSoundIndex++ % FnafVirusMod.WALK_SOUNDS.length;
        this.level().playSound(
                null, this.getX(), this.getY(), this.getZ(), FnafVirusMod.WALK_SOUNDS[index].get(),
                SoundSource.NEUTRAL, 0.63F, 1.0F
        );
        // Per-clip wait before the next footstep sound
        this.walkSoundCooldown = switch (index) {
            case 0 -> 42;
            case 1, 2 -> 32;
            case 3 -> 36;
            // Index 4 and above share the 37-tick wait.
            default -> 37;
        };
    }

    /**
     * Subtracting 90 degrees turns the math angle, 0 along +X, into yaw, 0 facing +Z; pitch is
     * negative when the player's eyes are higher, so it looks up. Example: player due +Z gives
     * atan2 = 90, yaw 0.
     */
    private void facePlayer(ServerPlayer player) {
        double dx = player.getX() - this.getX();
        double dz = player.getZ() - this.getZ();
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        float yaw = (float) (Mth.atan2(dz, dx) * Mth.RAD_TO_DEG) - 90.0F;
        float pitch = (float) (-Mth.atan2(player.getEyeY() - this.getEyeY(), horizontal) * Mth.RAD_TO_DEG);
        this.setYRot(yaw);
        this.setXRot(pitch);
        this.setYHeadRot(yaw);
        this.setYBodyRot(yaw);
    }

    /**
     * Opens every closed door in the 3x3 area at foot and head height around its block and records
     * the time. A tracked door is closed and dropped once it is beyond 3 blocks (squared 9) or was
     * opened 40 or more ticks ago. Doors already open are not tracked, so they are left as found.
     */
    private void manageDoors() {
        ServerLevel level = (ServerLevel) this.level();
        BlockPos center = this.blockPosition();
        for (BlockPos pos : BlockPos.betweenClosed(center.offset(-1, 0, -1), center.offset(1, 1, 1))) {
            BlockState state = level.getBlockState(pos);
            if (state.is(BlockTags.DOORS) && state.hasProperty(BlockStateProperties.OPEN) && !state.getValue(BlockStateProperties.OPEN)) {
                this.setDoorOpen(level, state, pos, true);
                this.openedDoors.put(pos.immutable(), level.getGameTime());
            }
        }

        Iterator<Map.Entry<BlockPos, Long>> iterator = this.openedDoors.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<BlockPos, Long> entry = iterator.next();
            BlockPos pos = entry.getKey();
            if (center.distSqr(pos) <= 9.0 && level.getGameTime() - entry.getValue() < 40L) {
                continue;
            }
            this.closeDoor(pos);
            iterator.remove();
        }
    }

    /**
     * Used by both removal paths; closeDoor rechecks each position, so doors already shut or
     * replaced are skipped.
     */
    private void closeAllDoors() {
        for (BlockPos pos : this.openedDoors.keySet()) {
            this.closeDoor(pos);
        }
        this.openedDoors.clear();
    }

    private void closeDoor(BlockPos pos) {
        BlockState state = this.level().getBlockState(pos);
        if (state.is(BlockTags.DOORS) && state.hasProperty(BlockStateProperties.OPEN) && state.getValue(BlockStateProperties.OPEN)) {
            this.setDoorOpen(this.level(), state, pos, false);
        }
    }

    /**
     * DoorBlock.setOpen is used when the block is one; other door-tagged blocks with an OPEN
     * property get the property set directly.
     */
    private void setDoorOpen(Level level, BlockState state, BlockPos pos, boolean open) {
        if (state.getBlock() instanceof DoorBlock door) {
            door.setOpen(this, level, state, pos, open);
        } else {
            level.setBlock(pos, state.setValue(BlockStateProperties.OPEN, open), 10);
        }
    }

    private static void sendYellow(ServerPlayer player, String message) {
        player.sendSystemMessage(Component.literal(message).withStyle(ChatFormatting.YELLOW));
    }

    /**
     * Only a command summon hit by damage whose source entity is a server player reacts: one
     * minute of darkness, slowness and blindness, the punishment hand-off, doors closed, then
     * discard. Every other case returns false without calling super.
     */
    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        if (!this.commandSummoned || this.removalTriggered || !(source.getEntity() instanceof ServerPlayer player)) {
            return false;
        }
        this.removalTriggered = true;
        player.addEffect(new MobEffectInstance(MobEffects.DARKNESS, PUNISHMENT_EFFECT_TICKS, 0, false, true));
        player.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, PUNISHMENT_EFFECT_TICKS, 0, false, true));
        player.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, PUNISHMENT_EFFECT_TICKS, 0, false, true));
        CommonEvents.startSaviourPunishment(player);
        this.closeAllDoors();
        this.discard();
        return true;
    }

    @Override
    public boolean isInvulnerableTo(ServerLevel level, DamageSource source) {
        return !this.commandSummoned || !(source.getEntity() instanceof Player);
    }

    @Override
    public SpawnGroupData finalizeSpawn(
            ServerLevelAccessor level, DifficultyInstance difficulty, EntitySpawnReason spawnType, SpawnGroupData spawnData
    ) {
        // Command spawns become silent command summons; a later configureAutonomous call would
        // switch it back to a visit.
        if (spawnType == EntitySpawnReason.COMMAND) {
            this.commandSummoned = true;
            this.autonomousAppearance = 0;
        }
        return super.finalizeSpawn(level, difficulty, spawnType, spawnData);
    }

    @Override
    protected float getJumpPower() {
        return 0.85F;
    }

    @Override
    protected float getWaterSlowDown() {
        // A factor of 1.0 keeps horizontal speed unchanged while in water.
        return 1.0F;
    }

    @Override
    public void travel(Vec3 movement) {
        // Adds 0.08 upward per tick while vertical speed is below 0.12, so it rises to the surface
        // instead of sinking.
        if (this.isInWater() && this.getDeltaMovement().y < 0.12D) {
            this.setDeltaMovement(this.getDeltaMovement().add(0.0D, 0.08D, 0.0D));
        }
        super.travel(movement);
    }

    @Override
    public float maxUpStep() {
        return 2.0F;
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putInt("AutonomousAppearance", this.autonomousAppearance);
        output.putBoolean("CommandSummoned", this.commandSummoned);
        output.putBoolean("SpawnAnnounced", this.spawnAnnounced);
        output.putBoolean("FindMeSent", this.findMeSent);
        output.putBoolean("Following", this.following);
        output.putInt("SpawnTicks", this.spawnTicks);
        output.putInt("DialogueIndex", this.dialogueIndex);
        output.putInt("DialogueCooldown", this.dialogueCooldown);
        output.storeNullable("Owner", UUIDUtil.CODEC, this.ownerId);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        // Clamped to 0..2 so any stored value maps to a real dialogue; absent keys fall back to a
        // fresh-spawn state.
        this.autonomousAppearance = Mth.clamp(input.getIntOr("AutonomousAppearance", 0), 0, 2);
        this.commandSummoned = input.getBooleanOr("CommandSummoned", false);
        this.spawnAnnounced = input.getBooleanOr("SpawnAnnounced", false);
        this.findMeSent = input.getBooleanOr("FindMeSent", false);
        this.following = input.getBooleanOr("Following", false);
        this.spawnTicks = input.getIntOr("SpawnTicks", 0);
        this.dialogueIndex = input.getIntOr("DialogueIndex", 0);
        this.dialogueCooldown = input.getIntOr("DialogueCooldown", 0);
        this.ownerId = input.read("Owner", UUIDUtil.CODEC).orElse(null);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.animationCache;
    }
}
